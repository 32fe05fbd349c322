package project;

/**
 * Game settings. BeachBall creates one and KissCanvas reads it; it holds no setting yet.
 */
public final class Settings {
}
