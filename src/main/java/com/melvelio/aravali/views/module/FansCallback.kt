/*
 * Passes the outcome of a fans request to the listener of the FanListFragmentModule it was built
 * with.
 */
package com.melvelio.aravali.views.module

import com.melvelio.aravali.model.Fans
import com.melvelio.aravali.services.network.CallbackWrapper
import retrofit2.Response

class FansCallback internal constructor(private val module: FanListFragmentModule) :
    CallbackWrapper<Response<Fans>>() {

    override fun onSuccess(t: Response<Fans>) {
        // A non-successful status reports its code with the fixed text "empty body".
        if (t.isSuccessful) {
            module.iModuleListener.onFansApiSuccess(t.body()!!)
        } else module.iModuleListener.onFansApiFailure(
            t.code(),
            "empty body"
        )
    }

    override fun onFailure(code: Int, message: String) {
        module.iModuleListener.onFansApiFailure(code, message)
    }
}
