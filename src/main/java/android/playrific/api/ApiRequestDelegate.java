package android.playrific.api;

/**
 * Receives the outcome of an ApiRequestTask on the main thread.
 */
public interface ApiRequestDelegate {
	/** The request succeeded; aResult is the response body. */
	public void onApiRequestResult(ApiRequestTask aTask, String aResult);

	/** The request failed or the server answered with a non-2xx status. */
	public void onApiErrorResult(ApiRequestTask aTask, String aError);
}
