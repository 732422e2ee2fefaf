package briroro;

/**
 * One step of an ad request; it hands the call on with call.proceed() or ends it with call.fail().
 */
public abstract class ChainAdapter {

    public abstract void handle(DefaultAdapterChain.Call call);
}
