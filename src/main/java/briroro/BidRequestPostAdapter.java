package briroro;

/**
 * The fourth step of an ad request POSTs the bid request to the ad server (SdkConfig's URL) and
 * keeps the answer.
 */
public final class BidRequestPostAdapter extends ChainAdapter {

    @Override
    public void handle(final DefaultAdapterChain.Call call) {
        HttpRequest request = new HttpRequest.HttpRequestBuilder(SdkConfig.getAdServerUrl("bid"))
                .setBody(call.body).build();
        HttpClient.post(request, new ResponseCallback<String>() {
            @Override
            public Class<String> getResponseClass() {
                return String.class;
            }

            @Override
            public void onSuccess(String response) {
                call.responseBody = response;
                call.proceed();
            }

            @Override
            public void onFailure(Throwable error) {
                call.fail(new AdException(AdError2.NETWORK_ERROR.toString(), 2, error));
            }
        });
    }
}
