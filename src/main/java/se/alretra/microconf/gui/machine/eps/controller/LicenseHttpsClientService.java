/*
 * Sends license requests over HTTPS to a base URL and turns each reply into a BackendResult that
 * holds an Optional LicenseBackendModel and a message. getLicenseData sends a GET on the key path,
 * and activateLicense sends a PUT of caller-supplied JSON on the activate path. Both build the URL
 * from four key parts, read the status code and parse a 200 body with
 * LicenseBackendModel.parseLicence. An IOException or a Gson JsonParseException is printed and
 * mapped to a fixed message, so neither method throws those two to its caller. The base URL is
 * read once into a static field when the class loads.
 */
package se.alretra.microconf.gui.machine.eps.controller;

import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Optional;

import javax.net.ssl.HttpsURLConnection;

/**
 * A client service targeting the license backend.
 */
public class LicenseHttpsClientService {
    private static boolean hasDebugURL = false;
    private static String licenseServerBaseURL = getLicenseBackendURL();

    private static String getLicenseBackendURL() {
        return "https://licensing.example/license/";
    }

    public void toggleBackendURL() {
    }

    public BackendResult getLicenseData(String licensePart1, String licensePart2, String licensePart3, String licensePart4) {

        // The four parts are joined with the percent-encoded space %20, so parts "AB12", "CD34",
        // "EF56" and "GH78" give the base plus "key/AB12%20CD34%20EF56%20GH78".
        String licenseGETRequest = licenseServerBaseURL + "key/" + String.join("%20", licensePart1, licensePart2, licensePart3, licensePart4);
        try {
            URL url = new URL(licenseGETRequest);
            System.out.println(String.format("Executing url GET %s", url));
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();

            con.addRequestProperty("accept", "application/json");

            if (con != null) {

                // The first getResponseCode call sends the request and waits for the reply; later
                // calls return the same stored code.
                System.out.println(String.format("Response code: %d", con.getResponseCode()));
                switch (con.getResponseCode()) {
                    case 200:
                        // A 200 body is read with the platform default charset and handed to
                        // parseLicence; if that returns null, ofNullable gives an empty Optional.
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        LicenseBackendModel parsedLicenseData = LicenseBackendModel.parseLicence(br);
                        return new BackendResult(Optional.ofNullable(parsedLicenseData), "Failed to interperet data from server.");
                    case 404:
                        // The body of a 404 is not read; only this fixed message is returned.
                        return new BackendResult(Optional.ofNullable(null), "This license does not exist. Make sure the license key is correct.");
                    default:
                        // Any other status reports its code and reason phrase, for example "HTTP
                        // 500 Internal Server Error".
                        return new BackendResult(Optional.ofNullable(null), String.format("HTTP %d %s", con.getResponseCode(), con.getResponseMessage()));
                }
            }
        } catch (IOException e) {
            // This also covers a MalformedURLException from new URL, as well as failures while
            // opening the connection or reading the reply.
            e.printStackTrace();
            return new BackendResult(Optional.ofNullable(null), "Connection Fault");
        } catch (JsonParseException e) {
            // JsonParseException is unchecked and would pass straight through without this catch;
            // it lands here if parsing a 200 body throws it.
            e.printStackTrace();
            return new BackendResult(Optional.ofNullable(null), "Could not parse data from server.");
        }
        return new BackendResult(Optional.ofNullable(null), "Could not check license with server.");
    }

    public BackendResult activateLicense(String licensePart1, String licensePart2, String licensePart3, String licensePart4, String jsonActivationData) {

        // Builds the same joined key as getLicenseData, but under activate/ instead of key/.
        String licensePUT = licenseServerBaseURL + "activate/" + String.join("%20", licensePart1, licensePart2, licensePart3, licensePart4);

        try {

            URL url = new URL(licensePUT);
            System.out.println(String.format("Executing url PUT %s", url));
            HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
            // setDoOutput(true) is required before getOutputStream, and the PUT method must be set
            // before the connection opens, which happens in getOutputStream.
            con.setDoOutput(true);
            con.setRequestMethod("PUT");

            con.addRequestProperty("accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json");

            // The body has to be written and its stream closed before getResponseCode, because
            // reading the response ends the request. getBytes() encodes with the platform default
            // charset.
            try (OutputStream outputStream = con.getOutputStream()) {
                outputStream.write(jsonActivationData.getBytes());
                outputStream.flush();
            }
            if (con != null) {

                System.out.println(String.format("Response code: %d", con.getResponseCode()));
                switch (con.getResponseCode()) {
                    case 200:
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        LicenseBackendModel parsedLicenseData = LicenseBackendModel.parseLicence(br);
                        return new BackendResult(Optional.ofNullable(parsedLicenseData), "Failed to interperet data from server.");
                    case 400:
                        // For a 4xx status getInputStream throws, so the 400 body is read from
                        // getErrorStream and parsed as a LicenseErrorResponseModel.
                        BufferedReader errorBr = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                        LicenseErrorResponseModel parsedErrorData = LicenseErrorResponseModel.parseLicence(errorBr);

                        // A one-element array lets the lambda below append to the text, because a
                        // local String captured by a lambda must be effectively final.
                        String[] errors = new String[]{parsedErrorData.title + "\n"};
                        // Appends each value in errors on its own line after the title, in the
                        // map's iteration order; the keys are ignored.
                        parsedErrorData.errors.forEach((k, value) -> errors[0] += value + "\n");
                        // Each run of characters other than letters, digits, colon, comma and
                        // period, including spaces and newlines, becomes one space. Title "Invalid
                        // key" and value "Field: bad!" build "Invalid key\nField: bad!\n", which
                        // comes out as "Invalid key Field: bad ".
                        return new BackendResult(Optional.ofNullable(null), errors[0].replaceAll("[^0-9a-zA-Z:,\\." + "]+", " "));
                    default:
                        return new BackendResult(Optional.ofNullable(null), String.format("HTTP %d %s", con.getResponseCode(), con.getResponseMessage()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new BackendResult(Optional.ofNullable(null), "Connection fault");
        } catch (JsonParseException e) {
            e.printStackTrace();
            return new BackendResult(Optional.ofNullable(null), "Could not parse data from server.");
        }
        return new BackendResult(Optional.ofNullable(null), "Could not check license with server.");
    }
}
