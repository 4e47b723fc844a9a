package weather.components.onboarding;

/**
 * Per-key prompt states, kept by name, with their order giving precedence.
 */
enum PromptState {
    Idle,
    Recommend,
    AlreadyAsked
}
