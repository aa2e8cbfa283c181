/*
 * Maps a numeric result code to short English text for log lines; codes with a common cause share
 * one text, and every unlisted code falls back to a generic text that still carries the number.
 */
package com.tencent.wns;

/**
 * Texts of the WNS error codes, for logs.
 */
public class WnsError {

	public static String getErrorMessage(int code) {
		switch (code) {
		case 0: return "success";
		case 513: return "connect wait timeout";
		case 514: return "send timeout";
		case 515: return "read timeout";
		case 516: return "open session failed";
		case 517: return "bad frame or connection closed";
		case 518: return "write failed";
		case 519: return "network not available";
		case 520: return "service not bound or queue full";
		case 521: return "DNS failed";
		case 522: return "empty account or password";
		case 523: return "login already running";
		case 524: return "not logged in";
		case 525: return "sign-in not started";
		case 526: return "wrong package";
		case 527: return "queue timeout or sync data missing";
		case 528: return "verify code cancelled";
		case 529: return "no password signature";
		case 530: return "extended read timeout";
		case 532: return "sent then dropped";
		// 534 to 536 share one text, and 531 and 533 are not listed, so they reach the default.
		case 534: case 535: case 536: return "connect error";
		case 537: return "DNS timeout";
		case 538: return "null account";
		case 539: return "empty reply";
		case 3000: return "kicked by server";
		case 3013: return "push registration needed";
		case 1903: case 1904: case 1905: case 1906: return "B2 expired, new A2 needed";
		// Example: 600 gives "error 600", so the method never returns null.
		default: return "error " + code;
		}
	}
}
