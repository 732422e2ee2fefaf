/*
 * Builds a single DefaultAdapterChain of six adapters on the first getChain call and returns that
 * same chain to every later caller.
 */
package briroro;

import java.util.ArrayList;
import java.util.List;

public final class AdapterRegistry {
    public static AdapterRegistry instance;

    public List<ChainAdapter> adapters;
    public AdapterChain chain;

    public AdapterRegistry(){

        adapters = new ArrayList<ChainAdapter>();

        // Adapters are added in pipeline order, readiness check first and response linking last,
        // and DefaultAdapterChain receives the list in this order.
        adapters.add(new ReadinessCheckAdapter());
        adapters.add(new BidRequestBuildAdapter());
        adapters.add(new BidRequestEncodeAdapter());
        adapters.add(new BidRequestPostAdapter());
        adapters.add(new BidResponseParseAdapter());
        adapters.add(new AdResponseLinkAdapter());

        this.chain = new DefaultAdapterChain(adapters);
    }

    public static AdapterChain getChain(){
        if(instance == null) instance = new AdapterRegistry();
        return instance.chain;
    }
}
