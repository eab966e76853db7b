/*
 * Sends one HTTP GET per lookup to the server from Config and parses the first answer line into an
 * HdnsResult. Any exception becomes HdnsResult.createDefault, so DnsClient always gets a result.
 */
package com.tencent.itop.httpdns.core.dns.hdns;

import com.tencent.itop.httpdns.base.HttpDnsException;
import com.tencent.itop.httpdns.base.NetworkStack;
import com.tencent.itop.httpdns.base.log.Logger;
import com.tencent.itop.httpdns.core.common.IDnsResolver;
import com.tencent.itop.httpdns.core.config.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Lookup through the HTTPDNS server.
 * Request: GET /d?dn=HOST&id=ACCOUNT_ID&openid=OPEN_ID&type=a (aaaa on an IPv6 only network);
 * answer: one line "IP,TTL,CLIENT_IP", IP "0" when the host has no such address.
 */
public final class HdnsResolver implements IDnsResolver<HdnsResult> {

    /**
     * Parsed once in the constructor, so a later change of the property needs a new resolver.
     */
    private final URL server;

    public HdnsResolver() throws HttpDnsException {
        try {
            server = new URL(Config.getServer());
        } catch (MalformedURLException e) {
            throw new HttpDnsException(e);
        }
    }

    @Override
    public HdnsResult resolve(String host) {
        // Chosen per lookup from NetworkStack.getCurrent, not from Config's networkStack.
        String type = 2 == NetworkStack.getCurrent() ? "aaaa" : "a";
        try {
            // A spec starting with / replaces the server URL's path and keeps its scheme, host and
            // port; the parameters are joined exactly as given.
            URL url = new URL(server, "/d?dn=" + host + "&id=" + Config.getAccountId()
                    + "&openid=" + Config.getOpenId() + "&type=" + type);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Config.getTimeout());
            conn.setReadTimeout(Config.getTimeout());
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
                // Only the first line is read. An empty body makes readLine return null, and fewer
                // than three fields or a non-numeric TTL throw; all of these end in the catch
                // below. E.g. "IP,300,CLIENT_IP" gives ttl 300.
                String[] answer = reader.readLine().split(",");
                return new HdnsResult(answer[0], Long.parseLong(answer[1]), answer[2]);
            } finally {
                // Runs after the reader is closed and releases the connection on success and on
                // failure alike.
                conn.disconnect();
            }
        } catch (Exception e) {
            Logger.log("HttpDns lookup of %s failed: %s", host, e);
            // The default has IP "0" and ttl 0, which isValid rejects; an HTTP error status also
            // ends here, because getInputStream throws.
            return HdnsResult.createDefault();
        }
    }
}
