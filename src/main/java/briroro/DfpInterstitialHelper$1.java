package briroro;

/**
 * Delivers onAdFailedToLoad(int) to the target, passing errorCode unchanged as the int argument.
 */
public final class DfpInterstitialHelper$1 extends SafeRunnable {
    public final DfpInterstitialHelper helper;
    public final Object target;
    public final Object errorCode;

    public DfpInterstitialHelper$1(DfpInterstitialHelper helper, Object target, Object errorCode) {
        this.helper = helper;
        this.target = target;
        this.errorCode = errorCode;
    }

	@Override
	public void execute() {
        ReflectionHelper.invokeMethod(target,
            "onAdFailedToLoad",
            new Class<?>[] { int.class },
            errorCode);
	}
}
