/*
 * Declares two calls that both post to the "NativeServlet01" path. They differ only in their form
 * field names and in the model type each ApiCall yields.
 */
package com.jalnolin;

import com.jalnolin.jkbmpay.communication.model.DataModel;
import com.jalnolin.jkbmpay.communication.model.InitDataModel;

public interface PaymentApi {

    @HttpPost("NativeServlet01")
    @MethodMarker2
    ApiCall<DataModel> fetchData(
            @FormField("DATANUM") String dataNum, @FormField("DATANAT") String dataNature);

    @HttpPost("NativeServlet01")
    @MethodMarker2
    ApiCall<InitDataModel> fetchInitData(
            @FormField("METHOD_NAME") String methodName, @FormField("DATA") String data);
}
