/*
 * Turns network failures and server error codes into user-facing message text. getMessage(Object)
 * picks by Volley error class: timeouts give an empty string, auth and server errors read the
 * "error" field of the response body, network errors give a fixed connectivity text, and anything
 * else is treated as an error code through getMessage(String). That lookup compares the code
 * against fixed strings and falls back to a connectivity text.
 */
package com.selsadex.controller;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.utils.DeviceUtilities;

import java.util.Map;

public class XtrErrorHelper {
    /**
     * type must be a VolleyError when it matches none of the listed classes, since the last branch
     * casts it.
     */
    public static String getMessage(Object type, Context context) {
        String message = "";
        if (type instanceof TimeoutError) {
            // Timeouts yield an empty message, so callers get no text to show.
            message = "";

        } else if (type instanceof AuthFailureError || type instanceof ServerError) {
            message = extractErrorMessage(type);

        } else if (type instanceof NetworkError
                || type instanceof NoConnectionError) {
            message = "No internet connectivity available";
        } else {
            // The error's message is used as the code: a VolleyError whose message is "1400" gives
            // "Please enter valid data", and a null message gives the default text.
            message = getMessage(((VolleyError) type).getMessage());
        }
        return message;
    }


    //get message string for the error code
    public static String getMessage(String errorCode) {
        // Default for a null code and for any code not listed, such as "9999"; it ends with a
        // period, unlike the network-error text in the method above.
        String message = "No internet connectivity available.";
        if (errorCode != null) {
            // Codes compare as exact strings, and the first matching branch decides the message.
            if (errorCode.equals("1406")) {
                message = "An error occured. Please try again in a while.";
            } else if (errorCode.equals("1500")) {
                message = "An error occured. Please try again in a while.";
            } else if (errorCode.equals("1418")) {
                // 1418 maps to an empty string here.
                message = "";
            } else if (errorCode.equals("1400")) {
                message = "Please enter valid data";
            } else if (errorCode.equals("1401")) {
                message = "You are not authorized to perform this action";
            } else if (errorCode.equals("1716")) {
                message = "Already user exist.";
            } else if (errorCode.equals("1406")) {
                message = "Error in parsing data.";
            } else if (errorCode.equals("1418")) {
                message = "Insufficent data.";
            } else if (errorCode.equals("1402")) {
                // Lock length in minutes from account configuration; below 60 it is shown in
                // minutes, else in whole hours by integer division, so "45" gives 45 minutes,
                // "120" gives 2 hours and "90" gives 1 hours.
                final String lockDuration = AccountConfiguration.getAcTableHandler().getAccountConfigurationValueByCode("USER_ENABLE_TIME_SPAN");
                // When the value is null or empty, parseInt is skipped and the raw value is
                // printed; a non-numeric value makes parseInt throw NumberFormatException.
                if (DeviceUtilities.isNullOrEmpty(lockDuration) || Integer.parseInt(lockDuration) < 60) {
                    message = "We have temporarily locked your account after 3 invalid login attempts. Please try again after "
                            + lockDuration + " minutes";
                } else {
                    message = "We have temporarily locked your account after 3 invalid login attempts. Please try again after "
                            + (Integer.parseInt(lockDuration) / 60) + " hours";
                }
            } else if (errorCode.equals("1702")) {
                message = "Account does not exist.";
            } else if (errorCode.equals("1204")) {
                message = "There is no data to display.";
            } else if (errorCode.equals("1713")) {
                message = "Already logged in.";
            } else if (errorCode.equals("1718")) {
                message = "Looks like you already have an account with us with that email ID. Do you want to login?";
            } else if (errorCode.equals("1404")) {
                message = "Method not found.";
            } else if (errorCode.equals("1730")) {
                message = "User Already Exist.";
            } else if (errorCode.equals("1403")) {
                message = "Please select correct user to import this ";
            } else if (errorCode.equals("1719")) {
                message = "Username or password incorrect.";
            } else if (errorCode.equals("1743")) {
                message = "Can not import health profile as patient's mobile number does not match with registered mobile in hospital";
            } else if (errorCode.equals("1744")) {
                message = "MRN already imported and updated in patient’s profile";
            } else if (errorCode.equals("1756")) {
                message = "We are processing your request, you will be notified when completed";
            } else if (errorCode.equals("1757")) {
                message = "Import request limit exceeded";
            } else if (errorCode.equals("1763")) {
                message = "Patient does not exist.";
            } else if (errorCode.equals("1761")) {
                message = "Selected file type is not allowed.";
            } else if (errorCode.equals("1762")) {
                message = "Selected file is too big.";
            } else if(errorCode.equals("1766")){
                message = "No billing records found.";
            }
        }
        return message;
    }

    /**
     * func to extract error message
     *
     * @param error
     * @return the "error" value of the response body, else the error's message
     */
    private static String extractErrorMessage(Object error) {
        // Returns an empty string when the error carries no network response or its status is not
        // 401, 404 or 422.
        String message = "";

        // getMessage passes only AuthFailureError or ServerError here, both VolleyError
        // subclasses.
        VolleyError volleyErr = (VolleyError) error;
        NetworkResponse errorRes = volleyErr.networkResponse;

        if (errorRes != null) {
            switch (errorRes.statusCode) {
                case 401:
                case 404:
                case 422:
                    try {
                        Gson gson = new Gson();
                        // The body is decoded with the platform default charset and parsed as a
                        // flat string map; a body of {"error":"Invalid token"} gives "Invalid
                        // token".
                        String errorStr = new String(errorRes.data);
                        Map<String, String> result = gson.fromJson(errorStr, new TypeToken<Map<String, String>>() {}.getType());
                        if(result!=null && result.containsKey("error")){
                            message = result.get("error");
                        }else{
                            // Without an "error" key, or when the body is empty, the exception's
                            // own message is used, which may be null.
                            message=((VolleyError) error).getMessage();
                        }
                    }catch (Exception e){
                        // A body that Gson can't read as a string map throws during parsing and
                        // falls back to the exception's message the same way.
                        e.printStackTrace();
                        message=((VolleyError) error).getMessage();
                    }
                    break;
                default:
                    message = "";
                    break;
            }
        }

        return message;
    }
}
