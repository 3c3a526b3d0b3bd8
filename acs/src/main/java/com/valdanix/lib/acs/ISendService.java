/*
 * Sends one request of type Req, synchronously or asynchronously, converting any reply to the
 * given response type.
 */
package com.valdanix.lib.acs;

import org.springframework.core.ParameterizedTypeReference;

public interface ISendService<Req> {

    <T> T sendSync(Req request, ParameterizedTypeReference<T> responseType) throws Exception;

    <T> T sendAsync(Req request, ParameterizedTypeReference<T> responseType) throws Exception;
}
