package com.amazon.alexa.enablement.common.api.features;

/**
 * Represents Alexa features. Each feature has an associated enum containing the feature name.
 *
 * <p>Example: the Fitness feature has the {@link AlexaFeature.Fitness} type.
 */
public final class AlexaFeature {

    /**
     * Every AlexaFeature instance equals every other, since the class has no state to compare;
     * only the type check decides.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AlexaFeature)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Constant hash, consistent with equals treating all instances as equal.
        return 1;
    }

    public interface Feature {
        String getValue();
    }

    /**
     * getName and getValue return the same string, so either one serves as the feature name.
     */
    public enum Fitness implements Feature {
        WORKOUT_CONTROLS("WORKOUT_CONTROLS"),
        WORKOUT_CUES("WORKOUT_CUES");

        public final String name;

        private Fitness(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        @Override
        public String getValue() {
            return name;
        }
    }
}
