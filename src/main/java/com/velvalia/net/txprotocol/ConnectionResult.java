/*
 * Plain int constants numbered from 1, so a code of zero matches none of them.
 */
package com.velvalia.net.txprotocol;

/**
 * Error codes that the connections pass to OnError.
 */
public class ConnectionResult
{
    public final static int RESULT_NO_NETWORK = 1;
    public final static int RESULT_XML_ERROR = 2;
    public final static int RESULT_BAD_REQUST = 3;
}
