/*
 * OkHttp interceptor that sets one fixed Authorization header value, given at construction, on
 * every request passing through it, replacing any earlier value, and sends the rebuilt request
 * down the chain.
 */
package app.resource;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Response;

public final class BasicAuthInterceptor implements Interceptor {

	private String authHeader;

	/**
	 * Delegates with a header value built by Credentials.basic from an empty user name and
	 * password.
	 */
	public BasicAuthInterceptor() {
		this(Credentials.basic("", ""));
	}

	public BasicAuthInterceptor(final String basicAuth) {
		this.authHeader = basicAuth;
	}

	@Override
	public Response intercept(final Interceptor.Chain chain) throws IOException {
		// sets the Authorization header of the outgoing request
		return chain.proceed(chain.request().newBuilder().header("Authorization", 
				this.authHeader).build());
	}
}
