package com.valsaro.services.nameid.network;

import androidx.annotation.Keep;

import com.zaltevo.focore.remote_neotron.model.mata.FeatureResponse;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.services.nameid.MainActivity;
import com.valsaro.services.nameid.MainApplication;
import com.valsaro.services.nameid.analytics.Beacon126Builder;
import com.valsaro.services.nameid.domain.usecase.features.CallerIdUseCase;
import com.valsaro.services.nameid.model.MataRequest;
import com.valsaro.services.nameid.utility.AnalyticsWrapper;
import com.valsaro.services.nameid.utility.LogUtil;
import com.valsaro.services.nameid.utility.PreferenceUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.annotation.Nonnull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

/**
 * Interceptor that strips the internal "Analytics" header, checks WSG credentials before sending,
 * and reports timeouts, errors and feature beacons for WSG and MAS calls. Every network exception
 * it catches is rethrown, so analytics never hides a failure from the caller.
 */
public class AnalyticsInterceptor implements Interceptor {

    AnalyticsWrapper analyticsWrapper = AnalyticsWrapper.getInstance();

    public static class MissingTokenException extends IOException {
        public MissingTokenException() {
            super("SIT Token Missing");
        }
    }

    public static class MissingMsisdnException extends IOException {
        public MissingMsisdnException() {
            super("MSISDN Missing");
        }
    }

    /**
     * message is never null; it defaults to "" and is only set from the error field or the HTTP
     * message.
     */
    private class WsgError {
        private boolean hasAuthSitError = false;
        @Nonnull
        private String message = "";
    }

    /**
     * Represents the JSON structure of the error body of a WSG response.
     */
    @Keep
    private class WsgErrorBody {
        @Expose
        @SerializedName("error")
        String error;
    }

    /**
     * Is thrown when an AUTH_SIT error is found in the body of a failed WSG response.
     */
    public class WsgSitAuthException extends IOException {
        public WsgSitAuthException() {
            super("AUTH_SIT error was found in the body of a WSG response, therefore it failed. The request should be retried with a new SIT.");
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        // Start time for the timeout beacon, because a request that never gets a response has no
        // OkHttp send or receive timestamps.
        Long timer = System.currentTimeMillis();

        boolean logBeacon = false;
        Request request = chain.request();
        boolean isMasApi = request.url().url().toString().contains("https://apis.carrier.example/mas/v1/");
        boolean isWsgApi = request.url().url().toString().contains("https://wsg.carrier.example/vendor/");
        boolean isGetModeRequest = "GET".equals(request.method());
        String analyticHeader = request.header("Analytics");

        // The server never receives the "Analytics" header; its value is kept in analyticHeader
        // and used only to build the MAS beacon 126 after the response arrives.
        Request requestClean = chain.request().newBuilder().removeHeader("Analytics").build();

        if (isWsgApi) {
            // WSG URLs contain "/vendor/", so segment 0 is "vendor" and segment 1 names the API,
            // e.g. /vendor/userpreference/x gives "userpreference".
            boolean userPreferenceApi = "userpreference".equals(requestClean.url().pathSegments().get(1));
            boolean categoriesApi = "categories".equals(requestClean.url().pathSegments().get(1));

            // Only changes to user preferences or categories get a call beacon; GET reads are not
            // reported.
            if ((userPreferenceApi || categoriesApi) && !isGetModeRequest) {
                logBeacon = true;
            }
        }

        // These checks run before chain.proceed, so a call with no SIT or no stored MSISDN fails
        // as an IOException without reaching the network.
        if (isWsgApi) {
            String authHeader = requestClean.header("Authorization");
            if (authHeader == null) {
                throw new MissingTokenException();
            }
            // The SIT is the first comma-separated part of Authorization; "SIT=" with no value
            // counts as missing, e.g. "SIT=, X=1" throws.
            String token = authHeader.split(",")[0];
            if (token == null || "SIT=".equals(token.trim())) {
                throw new MissingTokenException();
            }
            String msisdn = PreferenceUtils.getString("PREF_TMO_ACCOUNT_MSISDN");
            if (msisdn == null || msisdn.isEmpty()) {
                throw new MissingMsisdnException();
            }
        }

        Response response = null;

        try {
            response = chain.proceed(requestClean);

            if (logBeacon) {
            logResponseBeacon(requestClean, response);
            }
        } catch (SocketTimeoutException | UnknownHostException | ConnectException e) {
            if (e instanceof ConnectException) {
                LogUtil.warn("AnalyticsInterceptor", "Connection excpetion. Exception: "+
                e.getMessage());
            }

            if (isWsgApi) {
                AnalyticsWrapper.logWsgTimeout();

                if (logBeacon) {
                    logTimeoutBeacon(requestClean, timer);
                }
            } else if (isMasApi) {
                AnalyticsWrapper.logMasTimeout();
            }

            throw e;
        }


        // 404 responses to bulklookupstatuscheck requests are not reported as WSG errors.
        boolean isBulkStatusRequestToReject = requestClean.url().encodedPath().contains("bulklookupstatuscheck") && response.code() == HttpURLConnection.HTTP_NOT_FOUND;

        // A failed WSG response is reported unless it is the 404 from bulklookupstatuscheck
        // described above.
        if (isWsgApi && !isBulkStatusRequestToReject && !response.isSuccessful()) {
            WsgError wsgError = parseWsgError(response);
            AnalyticsWrapper.logWsgError(response.code(), wsgError.message);

            // On AUTH_SIT the caller gets WsgSitAuthException instead of the response, which tells
            // it to retry with a new SIT.
            if (wsgError.hasAuthSitError) {
                MainApplication.leaveBreadcrumb(
                        "sit_auth_exception",
                        new String[]{"code", "message"},
                        new String[]{String.valueOf(response.code()), wsgError.message}
                );
                response.close();
                throw new WsgSitAuthException();
            }
        } else if (isMasApi) {
            // MAS error logging and beacon 115 fire only on failure, but the scam-block and
            // caller-id beacons below fire for both outcomes.
            if (!response.isSuccessful()) {
                AnalyticsWrapper.logMasError(requestClean, parseFeatureResponse(response));
                fireErrorBeacon(response);
            }

            if(isScamBlockRequest(requestClean)) {
                fireScamBlockBeacon(requestClean, response);
            }

            if(isCallerIdRequest(requestClean)) {
                fireCallerIdBeacon(requestClean, response);
            }

            if (analyticHeader != null) {
                Beacon126Builder beacon126Builder = Beacon126Builder.Companion.forUuid(analyticHeader);
                beacon126Builder.withRequestHeaders(requestClean);
                beacon126Builder.withResponse(response);
            }
        }


        return response;
    }

    /**
     * Log a beacon for a timed out WSG call.
     *
     * @param request   Original request.
     * @param timestamp Timestamp from when the orignal request was created. Used for timeout duration.
     */
    private void logTimeoutBeacon(Request request, Long timestamp) {
        // A status code of -99 marks the call as timed out rather than answered.
        AnalyticsWrapper.logWsgCall(timestamp, System.currentTimeMillis(), request.url().pathSegments().get(1), request.method(), -99, null);
    }

    /**
     * Log a beacon (which beacon depends on status code) for a WSG call.
     * To be called when a response from WSG has been received (successful or not).
     *
     * @param request  Original request.
     * @param response Response.
     */
    private void logResponseBeacon(Request request, Response response) {
        // The message stays null unless the body carries an AUTH_SIT error, so other failures are
        // logged by status code only.
        String message = null;
        // If the response was unsuccessful...
        if (!response.isSuccessful()) {
            // ...get the message from the body.
            WsgError wsgError = parseWsgError(response);
            if (wsgError.hasAuthSitError) {
                message = wsgError.message;
            }
        }
        // OkHttp's own send and receive times are used here, so the duration covers only the
        // network exchange.
        AnalyticsWrapper.logWsgCall(
                response.sentRequestAtMillis(), response.receivedResponseAtMillis(), request.url().pathSegments().get(1),
                request.method(), response.code(), message);
    }

    /**
     * Extract the body of the request for parsing.
     */
    private String readRequestBody(Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Extracts the requestBody from a request and Parses into MataRequest.
     *
     * @param request The request to extract from.
     * @return MataRequest if request body is found, otherwise, null.
     */
    private MataRequest parseMataRequest(Request request) {
        MataRequest mataRequest;
        /* Extracts requestBody into a MataRequest.java POJO. */
        try {
            mataRequest = new Gson().fromJson(readRequestBody(request), MataRequest.class);
        } catch (Exception e) {

            // A request without a body makes readRequestBody fail with NullPointerException; this
            // is expected for DELETE calls, so it is not logged.
            if (!(e instanceof NullPointerException)) {
                LogUtil.debug("AnalyticsInterceptor", "Exception getting requestBody from request.");
            }
            return null;
        }
        return mataRequest;
    }

    /**
     * Called only after isScamBlockRequest matched, so true means a PUT add and false a DELETE
     * remove.
     */
    private boolean isScamBlockAdd(Request request) {
        MataRequest mataRequest = parseMataRequest(request);

        if (mataRequest != null && request.method().equals("PUT") && mataRequest.getFeatureCode()
                .equals("SCAM_BLK")) {
            return true;
        } else if (request.method().equals("DELETE") && request.url().pathSegments().size() >= 4
                && request.url().pathSegments().get(3).equals("SCAM_BLK")) {
            return false;
        } else {
            // Shouldn't get here, as they should have returned either true or false above.
            LogUtil.warn("AnalyticsInterceptor", "Error. Neither add or remove for beacon111.");
            return false;
        }
    }

    /**
     * A scam-block call is a PUT whose body has feature code SCAM_BLK, or a DELETE whose fourth
     * path segment is SCAM_BLK, e.g. /a/b/c/SCAM_BLK.
     */
    private boolean isScamBlockRequest(Request request) {
        MataRequest mataRequest = parseMataRequest(request);

        if (mataRequest != null && request.method().equals("PUT") && mataRequest.getFeatureCode()
                .equals("SCAM_BLK")) {
            return true;
        } else if (request.method().equals("DELETE") && request.url().pathSegments().size() >= 4
                && request.url().pathSegments().get(3).equals("SCAM_BLK")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks wether request from interceptor is an ADD request as used in AnalyticsInterceptor.java
     * Logs if request is neither such a PUT nor DELETE.
     *
     * @return true if request is a PUT for caller Id, otherwise return false.
     */
    private boolean isCallerIdAdd(Request request) {
        MataRequest mataRequest = parseMataRequest(request);
        // Check for PUT and Feature Codes.
        if (mataRequest != null && request.method().equals("PUT") && mataRequest.getFeatureCode()
                .equals("CALLERID")) {
            return true;
        } else if (request.method().equals("DELETE") && request.url().pathSegments().size() >= 4
                && request.url().pathSegments().get(3).equals("CALLERID")) {
            return false;
        } else {
            // Shouldn't get here, as they should have returned either true or false above.
            LogUtil.warn("AnalyticsInterceptor", "Error. Neither add or remove for beacon122.");
            return false;
        }
    }

    /**
     * Checks wether request from interceptor is an ADD/REMOVE/UPDATE request as used in AnalyticsInterceptor.java
     *
     * @return true if request is a PUT or a DELETE for CallerId, otherwise return false.
     */
    private boolean isCallerIdRequest(Request request) {
        // Same rule as isScamBlockRequest, with feature code CALLERID.
        MataRequest mataRequest = parseMataRequest(request);
        // Check for PUT and Feature Codes.
        if (mataRequest != null && request.method().equals("PUT") && mataRequest.getFeatureCode()
                .equals("CALLERID")) {
            return true;
        } else if (request.method().equals("DELETE") && request.url().pathSegments().size() >= 4
                && request.url().pathSegments().get(3).equals("CALLERID")) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Returns null when the body cannot be read or parsed. peekBody leaves the response body
     * unread for the caller.
     */
    private FeatureResponse parseFeatureResponse(Response response) {
        FeatureResponse featureResponse;

        try {
            featureResponse = new Gson().fromJson(response.peekBody(Long.MAX_VALUE).string(), FeatureResponse.class);
        } catch (Exception e) {
            //Don't retrieve featureResponse if it simply won't parse.
            LogUtil.warn("AnalyticsInterceptor", "Unknown error getting feature response. Exception: " + e.getMessage());
            return null;
        }
        return featureResponse;
    }

    /**
     * Parses the response, and fires Beacon115 for a failed MAS response.
     *
     * @param response Response From MAS.
     */
    private void fireErrorBeacon(Response response) {
        // Only fire beacons if response errored, and error code is one indicating it should fire.
        if (response.isSuccessful() || response.code() < 400) {
            LogUtil.warn("AnalyticsInterceptor", "Response either successful or incorrect response code. Canceling beacon115");
            return;
        }


        FeatureResponse featureResponse = parseFeatureResponse(response);
        if (featureResponse == null) {
            LogUtil.warn("AnalyticsInterceptor", "Feature response was null. Canceling beacon115.");
            return;
        }
        LogUtil.debug("AnalyticsInterceptor", "Firing beacon 115");
        AnalyticsWrapper.getInstance().fireBeacon115(response.code(), firstErrorMessage(featureResponse), firstErrorReasonCode(featureResponse));

    }


    // An empty error list sends empty strings rather than skipping the beacon.
    private static String firstErrorMessage(FeatureResponse featureResponse) {
        return featureResponse.getErrors().isEmpty() ? "" : featureResponse.getErrors().get(0).getSystemMessage();
    }

    private static String firstErrorReasonCode(FeatureResponse featureResponse) {
        return featureResponse.getErrors().isEmpty() ? "" : featureResponse.getErrors().get(0).getReasonCode();
    }

    private void fireScamBlockBeacon(Request request, Response response) {
        boolean isAdd = isScamBlockAdd(request);
        // When no location was recorded, the beacon reports "SCAMBLOCK".
        String scamBlockLocation = (String) AnalyticsWrapper.getInstance().getBeaconValue("BEACON_111_LOCATION", "SCAMBLOCK");

        // Only a 2xx response counts as success.
        if (response.isSuccessful() && response.code() < 300) {
            LogUtil.debug("AnalyticsInterceptor", "Beacon 111 firing for successful" + (isAdd ? " ADD." : " REMOVE."));
            analyticsWrapper.fireBeacon111(isAdd,
                    true,
                    scamBlockLocation,
                    null,
                    null);


        } else {
            FeatureResponse featureResponse = parseFeatureResponse(response);
            if (featureResponse == null) {
                LogUtil.warn("AnalyticsInterceptor", "Feature response was null. Canceling beacon 111.");
                return;
            }
            LogUtil.debug("AnalyticsInterceptor", "Beacon 111 firing for failed" + (isAdd ? " ADD." : " REMOVE."));
            analyticsWrapper.fireBeacon111(isAdd,
                    false,
                    scamBlockLocation,
                    firstErrorMessage(featureResponse),
                    firstErrorReasonCode(featureResponse));
        }
    }

    private void fireCallerIdBeacon(Request requestClean, Response response) {
        /*
         * A 2xx response is successful
         */
        if (response.isSuccessful() && response.code() < 300) {
            boolean isAdd = isCallerIdAdd(requestClean);
            // The stored value, or the default SETTINGS tab, must match the name of a
            // CallerIdLocation constant for valueOf to succeed.
            Object sourceValue = AnalyticsWrapper.getInstance().getBeaconValue("BEACON_122_LOCATION", MainActivity.Tabs.SETTINGS);
            CallerIdUseCase.CallerIdLocation callerIdLocation;

            if (sourceValue != null) {
                callerIdLocation = CallerIdUseCase.CallerIdLocation.valueOf(sourceValue.toString());
            } else {
                callerIdLocation = CallerIdUseCase.CallerIdLocation.ERROR;
            }

            if (callerIdLocation == CallerIdUseCase.CallerIdLocation.ERROR) {
                LogUtil.warn("AnalyticsInterceptor", "No source for beacon 122. Setting to ERROR.");
            }

            LogUtil.debug("AnalyticsInterceptor", "Beacon 122 firing for successful" + (isAdd ? " ADD." : " REMOVE."));
            AnalyticsWrapper.getInstance().fireBeacon122(isAdd, true, callerIdLocation.toString(), null, null);

        } else {
            boolean isAdd = isCallerIdAdd(requestClean);
            Object sourceValue = AnalyticsWrapper.getInstance().getBeaconValue("BEACON_122_LOCATION", MainActivity.Tabs.SETTINGS);
            CallerIdUseCase.CallerIdLocation callerIdLocation;
            if (sourceValue != null) {
                callerIdLocation = CallerIdUseCase.CallerIdLocation.valueOf(sourceValue.toString());

            } else {
                callerIdLocation = CallerIdUseCase.CallerIdLocation.ERROR;
            }

            if (callerIdLocation == CallerIdUseCase.CallerIdLocation.ERROR) {
                LogUtil.warn("AnalyticsInterceptor", "No source for beacon 122. Setting to ERROR.");
            }

            FeatureResponse featureResponse = parseFeatureResponse(response);

            if (featureResponse == null) {
                LogUtil.warn("AnalyticsInterceptor", "Feature response was null. Canceling beacon 122.");
                return;
            }

            LogUtil.debug("AnalyticsInterceptor", "Beacon 122 firing for failed" + (isAdd ? " ADD." : " REMOVE."));
            AnalyticsWrapper.getInstance().fireBeacon122(isAdd, false, callerIdLocation.toString(),
                    firstErrorMessage(featureResponse),
                    firstErrorReasonCode(featureResponse));
        }
    }

    /**
     * Parse the body of a WSG response to get the "error" field from it, if it exists.
     *
     * @param response A WSG response.
     * @return A WsgError object containing data about the error in the response.
     */
    @Nonnull
    private WsgError parseWsgError(
            @Nonnull Response response
    ) {
        final WsgError wsgError = new WsgError();
        // We set this to empty string so that in the event the call to peekBody throws
        // we can log the body we fail to parse.
        String body = "";
        String errorField;

        try {
            // peekBody copies the whole body without consuming it, so the caller can still read
            // the error response.
            body = response.peekBody(Long.MAX_VALUE).string();
            LogUtil.warn("AnalyticsInterceptor", "Parsing WSG error response:\n<" + body + ">");
            errorField = new Gson().fromJson(body, WsgErrorBody.class).error;
        } catch (Exception e) {
            LogUtil.warn("AnalyticsInterceptor", "Couldn't parse the following response:\n<" + body + ">");
            LogUtil.error("AnalyticsInterceptor", "tried to get response body", e);
            // A body that cannot be parsed is never treated as an AUTH_SIT error; the HTTP reason
            // phrase becomes the message.
            wsgError.hasAuthSitError = false;
            wsgError.message = response.message();
            return wsgError;
        }
        // A body without an "error" field falls back to the HTTP message.
        if (errorField == null) {
            wsgError.message = response.message();
            return wsgError;
        }
        // Any "error" value containing AUTH_SIT counts, not only an exact match.
        wsgError.hasAuthSitError = errorField.contains("AUTH_SIT");
        wsgError.message = errorField;
        return wsgError;
    }
}
