/*
 * Handles the outcome of a MobilePay payment in two ways: it maps an activity result code to a
 * callback or a snackbar, and it polls the order status from the server until a final state
 * appears. The id of the most recent MobilePay order is kept in private shared preferences, and
 * the captured, cancelled, error and give-up outcomes clear it. Polling starts at
 * awaitMobilePayTerminalOrderStatus with a counter of zero. Each pending, empty or failed response
 * goes through retryMobilePayTerminalState, which either reports an error once the counter reaches
 * the threshold or schedules another status request one second later on the main looper.
 */
package dk.oblarel.ntapp.utils

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dk.oblarel.ntapp.R
import dk.oblarel.ntapp.general.Constants
import dk.oblarel.ntapp.handlers.rest.ServiceHandler
import dk.oblarel.ntapp.models.restapi.OrderMobilePayStatus
import dk.oblarel.ntapp.models.restapi.OrderMobilePayStatusStateValue
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

@Suppress("UNUSED")
class MobilePayHelper {
    companion object {
        /**
         * Counters run from 0 to 30, so up to 31 status requests are made, about 30 seconds apart
         * in total, before onError fires.
         */
        private const val MOBILEPAY_ERROR_THRESHOLD = 30
        /**
         * Used both as the shared preferences file name and as the key inside that file.
         */
        const val MOST_RECENT_MOBILEPAY_ORDER_ID_KEY = "MOST_RECENT_MOBILEPAY_ORDER_ID_KEY"
        /**
         * Acts only when requestCode is the MobilePay request code. RESULT_OK and the unknown code
         * go to onNotError and keep the stored order id, while cancel and failure clear it and
         * show a snackbar. Any other result code is ignored.
         */
        @JvmStatic
        fun handleOnResult(
            activity: Activity?,
            requestCode: Int,
            resultCode: Int,
            onNotError: (() -> Unit),
        ) {
            if (requestCode == Constants.RequestCodes.MOBILE_PAYMENT_REQUEST_CODE) {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        onNotError()
                    }

                    // The activity may be null, so the message and the anchor view are looked up
                    // with safe calls and can both be null.
                    Activity.RESULT_CANCELED -> {
                        setMostRecentMobilePayOrderId(activity, null)
                        NTSnackbarHelper.show(
                            activity,
                            activity?.getString(R.string.mobile_pay_cancel),
                            activity?.window?.decorView?.findViewById(android.R.id.content),
                            false
                        )
                    }

                    Constants.RequestCodes.MOBILE_PAY_RESULT_CODE_FAILED -> {
                        setMostRecentMobilePayOrderId(activity, null)
                        NTSnackbarHelper.show(
                            activity,
                            activity?.getString(R.string.mobile_pay_error),
                            activity?.window?.decorView?.findViewById(android.R.id.content),
                            false
                        )
                    }

                    // An unknown outcome takes the same path as RESULT_OK, leaving the decision to
                    // onNotError.
                    Constants.RequestCodes.MOBILE_PAY_RESULT_CODE_UNKNOWN -> {
                        onNotError()
                    }
                }
            } else {
                // Logged through Timber and Crashlytics; no callback runs in this case.
                Timber.e("Trying to handle a mobilepay payment result for a non-mobilepay payment result")
                FirebaseCrashlytics.getInstance()
                    .log("Trying to handle a mobilepay payment result for a non-mobilepay payment result")
            }
        }

        /**
         * A null orderId removes the key, since SharedPreferences treats putString with null as a
         * remove. apply writes asynchronously, and a null context makes the call do nothing.
         */
        @JvmStatic
        fun setMostRecentMobilePayOrderId(context: Context?, orderId: String?) {
            context
                ?.getSharedPreferences(MOST_RECENT_MOBILEPAY_ORDER_ID_KEY, Context.MODE_PRIVATE)
                ?.edit()
                ?.putString(MOST_RECENT_MOBILEPAY_ORDER_ID_KEY, orderId)
                ?.apply()
        }

        /**
         * Returns null when the context is null or no id is stored.
         */
        @JvmStatic
        fun getMostRecentMobilePayOrderId(context: Context?) =
            context
                ?.getSharedPreferences(MOST_RECENT_MOBILEPAY_ORDER_ID_KEY, Context.MODE_PRIVATE)
                ?.getString(MOST_RECENT_MOBILEPAY_ORDER_ID_KEY, null)

        /**
         * Starts polling the order's MobilePay status with a retry counter of zero; each callback
         * receives the same orderId that was passed in.
         */
        @JvmStatic
        fun awaitMobilePayTerminalOrderStatus(
            context: Context,
            serviceHandler: ServiceHandler,
            orderId: String,
            onSuccess: ((orderId: String) -> Unit),
            onError: ((orderId: String) -> Unit),
            onCancel: ((orderId: String) -> Unit),
        ) {
            doAwaitMobilePayTerminalOrderStatus(
                context,
                serviceHandler,
                orderId,
                0,
                onSuccess,
                onError,
                onCancel
            )
        }

        private fun doAwaitMobilePayTerminalOrderStatus(
            context: Context,
            serviceHandler: ServiceHandler,
            orderId: String,
            retryCounter: Int = 0,
            onSuccess: ((orderId: String) -> Unit),
            onError: ((orderId: String) -> Unit),
            onCancel: ((orderId: String) -> Unit),
        ) {
            serviceHandler.getMobilePayStatus(orderId, object : Callback<OrderMobilePayStatus> {
                override fun onResponse(
                    call: Call<OrderMobilePayStatus>,
                    response: Response<OrderMobilePayStatus>
                ) {
                    try {
                        val responseObject = response.body()

                        // A null body, which Retrofit returns for non-success HTTP responses, is
                        // retried like a pending state.
                        if (responseObject != null) {
                            val orderMobilePayState =
                                OrderMobilePayStatusStateValue.fromStringValue(responseObject.state)

                            when (orderMobilePayState) {
                                // The payment is not yet captured, so polling continues and this
                                // attempt counts toward the threshold.
                                OrderMobilePayStatusStateValue.Initiated, OrderMobilePayStatusStateValue.Reserved -> {
                                    Timber.d("MobilePay payment initiated or reserved, not yet captured");
                                    retryMobilePayTerminalState(
                                        context,
                                        serviceHandler,
                                        orderId,
                                        retryCounter,
                                        onSuccess,
                                        onError,
                                        onCancel
                                    )
                                }

                                // Success case
                                OrderMobilePayStatusStateValue.Captured -> {
                                    Timber.d("Mobilepay payment captured successfully");
                                    // Cleared before onSuccess runs, so code in the callback that
                                    // reads the stored id gets null.
                                    setMostRecentMobilePayOrderId(context, null)
                                    onSuccess(orderId)
                                }

                                // All three cancellation states end polling the same way.
                                OrderMobilePayStatusStateValue.CancelledByMerchant, OrderMobilePayStatusStateValue.CancelledBySystem, OrderMobilePayStatusStateValue.CancelledByUser -> {
                                    Timber.d("Cancelled")
                                    setMostRecentMobilePayOrderId(context, null)
                                    onCancel(orderId)
                                }

                                else -> {

                                }
                            }
                        } else {
                            retryMobilePayTerminalState(
                                context,
                                serviceHandler,
                                orderId,
                                retryCounter,
                                onSuccess,
                                onError,
                                onCancel
                            )
                        }
                    } catch (e: Exception) {
                        // Any exception in this block, including one thrown by a callback, is
                        // recorded and ends polling through onError.
                        Timber.e(e, "Unhandled error")
                        FirebaseCrashlytics.getInstance()
                            .log("Unhandled error during MobilePay payment")
                        FirebaseCrashlytics.getInstance().recordException(e)

                        setMostRecentMobilePayOrderId(context, null)
                        onError(orderId)
                    }
                }

                override fun onFailure(call: Call<OrderMobilePayStatus>, t: Throwable) {
                    // Network or conversion failures are retried like pending states rather than
                    // failing at once.
                    retryMobilePayTerminalState(
                        context,
                        serviceHandler,
                        orderId,
                        retryCounter,
                        onSuccess,
                        onError,
                        onCancel
                    )
                }
            })
        }

        /**
         * Shared by the pending, empty-body and network-failure paths.
         */
        private fun retryMobilePayTerminalState(
            context: Context,
            serviceHandler: ServiceHandler,
            orderId: String,
            retryCounter: Int,
            onSuccess: ((orderId: String) -> Unit),
            onError: ((orderId: String) -> Unit),
            onCancel: ((orderId: String) -> Unit),
        ) {
            // For example, a still-pending response to the request made with counter 30 arrives
            // here with 30. That meets the threshold, so onError fires without another request.
            if (retryCounter >= MOBILEPAY_ERROR_THRESHOLD) {
                setMostRecentMobilePayOrderId(context, null)
                onError(orderId)
            } else {
                // Schedules the next request one second later on the main thread with the counter
                // raised by one. The posted lambda holds the context and callbacks until it runs.
                Handler(Looper.getMainLooper()).postDelayed({
                    doAwaitMobilePayTerminalOrderStatus(
                        context,
                        serviceHandler,
                        orderId,
                        retryCounter + 1,
                        onSuccess,
                        onError,
                        onCancel
                    )
                }, 1000)
            }
        }
    }
}
