package com.ca.sec.aa.mobileAuth.lib;

/**
 * Exception of the mobile authenticator library with no state or methods of its own.
 */

public class CAMobileAuthenticatorException extends com.aa.foundation.lib.base.Exception
{
	
	/**
	 * Passes code 0 and null for both other arguments to the base exception.
	 */
	protected CAMobileAuthenticatorException()
	{
		super(0, null, null);
	}

}
