package com.tencent.wns.Statistic;

/**
 * A default server URL and, when enabled, an optional one that a subclass finds.
 */
public class HttpMultiServer {
	private String defaultServer;
	private boolean optionalEnabled = true;

	public HttpMultiServer(String defaultServer) {
		this.defaultServer = defaultServer;
	}

	/** The optional server, or null when there is none. */
	public String acquireOptionalServer() {
		return null;
	}

	public void setDefaultServer(String server) {
		this.defaultServer = server;
	}

	public String getDefaultServer() {
		return defaultServer;
	}

	public String getOptionalServer() {
		return optionalEnabled ? acquireOptionalServer() : null;
	}

	public void setOptionalEnabled(boolean enabled) {
		this.optionalEnabled = enabled;
	}
}
