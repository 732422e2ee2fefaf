/*
 * Carries a reward's name, currency and amount. The constructor and setters are private, so values
 * are set through MNetRewardBuilder, whose with methods write into one instance and return the
 * builder for chaining.
 */
package net.almenex.android.base.pub.rewarded;

public final class MNetReward {
    public String mName;
    public String mCurrency;
    /**
     * Stays 0, and the strings stay null, when the builder never sets them.
     */
    public int mAmount;

    private MNetReward() {}

    private void setAmount(int amount) {
        this.mAmount = amount;
    }

    private void setCurrency(String currency) {
        this.mCurrency = currency;
    }

    private void setName(String name) {
        this.mName = name;
    }

    public final int getAmount() {
        return mAmount;
    }

    public final String getCurrency() {
        return mCurrency;
    }

    public final String getName() {
        return mName;
    }

    @Override
    public final String toString() {
        // Prints unset strings as null, for example MNetReward{mName='coins', mCurrency='null',
        // mAmount=0}.
        return "MNetReward{" +
                "mName='" + mName + '\'' +
                ", mCurrency='" + mCurrency + '\'' +
                ", mAmount=" + mAmount +
                '}';
    }

    public static class MNetRewardBuilder {
        public MNetReward mReward;

        public MNetRewardBuilder() {
            this.mReward = new MNetReward();
        }

        public MNetRewardBuilder withAmount(int amount) {
            this.mReward.setAmount(amount);
            return this;
        }

        public MNetRewardBuilder withCurrency(String currency) {
            this.mReward.setCurrency(currency);
            return this;
        }

        public MNetRewardBuilder withName(String name) {
            this.mReward.setName(name);
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so later with calls still alter it.
         */
        public MNetReward build() {
            return mReward;
        }
    }
}
