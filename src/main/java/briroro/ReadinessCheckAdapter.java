package briroro;

/**
 * The first step of an ad request: the SDK must be initialised and the device online.
 */
public final class ReadinessCheckAdapter extends ChainAdapter {

    @Override
    public void handle(DefaultAdapterChain.Call call) {
        if (!SdkConfig.isInitialized()) {
            call.fail(new AdException(AdError2.INTERNAL_ERROR.toString(), 5));
            return;
        }
        if (!NetworkInfo.isConnected(ContextHolder.getInstance().getContext())) {
            call.fail(new AdException(AdError2.NETWORK_ERROR.toString(), 2));
            return;
        }
        call.proceed();
    }
}
