package project;

public final class Cell {

    int screenX;   /* пиксельные координаты на экране      */
    int screenY;
    int kind;      /* вид клетки                            */

    /**
     * Конструктор клетки.
     *
     * @param col  номер столбца
     * @param row  номер строки
     * @param kind тип клетки
     */
    public Cell(BeachBall midlet, int col, int row, int kind) {
        // Uses a 28 px grid pitch from a (12, 10) origin, so column 2, row 3 lands at (68, 94).
        screenX = 12 + col * 28;
        screenY = 10 + row * 28;
        this.kind = kind;
    }
}
