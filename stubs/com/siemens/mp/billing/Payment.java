// Stand-in for the operator's billing (com.siemens.mp.billing.Payment), which can't be had here.
// Every purchase is refused (unpaid); only a test's own call to setPaying makes it pay.
package com.siemens.mp.billing;

import javax.microedition.midlet.MIDlet;

public class Payment
{
	// true only when a test has set it
	private static boolean paying = false;

	public Payment(MIDlet midlet) {
	}

	// the operator is taken to support payment
	public void checkOperator() {
	}

	public boolean buyCredit(int credit) {
		return paying;
	}

	// for tests only
	public static void setPaying(boolean pay) {
		paying = pay;
	}
}
