package project;

/**
 * Game settings. BeachBall creates one; it holds no setting yet.
 */
public final class Settings {
}
