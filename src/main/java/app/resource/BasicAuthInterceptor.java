package app.resource;

import z5.c0_2;
import z5.m_2;
import z5.u_2;

public final class BasicAuthInterceptor implements u_2 {

	/**
	 * Sent unchanged as the Authorization value on every request that passes through.
	 */
	private String authHeader;

	public BasicAuthInterceptor() {
		this(m_2.a("", ""));
	}

	/**
	 * The value is used as given; nothing is prefixed or encoded here.
	 */
	public BasicAuthInterceptor(final String basicAuth) {
		this.authHeader = basicAuth;
	}

	@Override
	public c0_2 a(final u_2.a_2 chain) {
		// adds the Authorization header to the outgoing request
		final c0_2 response = chain.d(chain.h().g().a("Authorization", 
				this.authHeader).b());
		return response;
	}
}
