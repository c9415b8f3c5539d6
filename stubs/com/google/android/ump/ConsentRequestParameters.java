// Stand-in for the User Messaging Platform's request parameters and their builder.
package com.google.android.ump;

public class ConsentRequestParameters {
    /**
     * Stored only; nothing here acts on under-age consent.
     */
    private final boolean underAge;

    private ConsentRequestParameters(boolean underAge) {
        this.underAge = underAge;
    }

    public static class Builder {
        private boolean underAge;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(underAge);
        }
    }
}
