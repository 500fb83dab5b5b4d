/*
 * Marker subtype of LinkClient that adds no methods; HttpLinkClient implements it.
 */
package com.sonyericsson.zwooshi.android.hateoasclient;

public interface ErrorHandlingLinkClient extends LinkClient
{
}
