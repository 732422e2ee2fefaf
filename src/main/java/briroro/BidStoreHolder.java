/*
 * Lazily creates the process-wide bid store on the first getStore call, as a BidCache using
 * DefaultBidValidator.
 */
package briroro;

public final class BidStoreHolder {
    public static BidStoreHolder instance;

    public BidStoreHolder() {
        store = new BidCache(new DefaultBidValidator());
    }

    public BidStore store;

    /**
     * The same store instance is returned once the holder exists.
     */
    public static BidStore getStore() {
        if (instance == null) {
            instance = new BidStoreHolder();
        }
        return instance.store;
    }
}
