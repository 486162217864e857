package app.url.parser;

import com.ralrazo.aurora.utils.urldetector.UrlPart;

import java.util.HashMap;
import java.util.Map;

/**
 * URL parts derived lazily from the parser's part starts. Each part runs from its start to the
 * start of the next present part, and a computed value is cached in its field.
 */
public class ParsedUrl {

    public UrlParser parser;
    public String source;

    public ParsedUrl(UrlParser parser) {
        this.parser = parser;
        source = parser.getInput();
    }

    public String scheme;
    public String username;
    public String password;
    public String host;
    public int port = 0;
    public String path;
    public String query;
    public String fragment;

    /**
     * Integer ports that getBaseUrl leaves out when they match the scheme.
     */
    public static final Map DEFAULT_PORTS = new HashMap();

    static {
        DEFAULT_PORTS.put("http", 80);
        DEFAULT_PORTS.put("https", 443);
        DEFAULT_PORTS.put("ftp", 21);
    }

    /**
     * A part is present when its start is non-negative; a null part is absent.
     */
    public final boolean hasPart(UrlPart part) {
        return part != null && parser.getPartStart(part) >= 0;
    }

    public String getFragment() {
        if (fragment == null) fragment = getPart(UrlPart.FRAGMENT);
        return fragment == null ? "" : fragment;
    }

    public String getFullUrl() {
        return getBaseUrl() + (getFragment() == null ? "" : getFragment());
    }

    public String getBaseUrl() {
        StringBuilder sb = new StringBuilder();
        if (!getScheme().isEmpty()) {
            sb.append(getScheme());
            sb.append(":");
        }

        sb.append("//");
        if (!getUsername().isEmpty()) {
            sb.append(getUsername());
            if (!getPassword().isEmpty()) {
                sb.append(":");
                sb.append(getPassword());
            }
            sb.append("@");
        }
        sb.append(getHost());
        // The port is written only when it differs from the scheme's default.
        if ((getPort() > 0) && !Integer.valueOf(getPort()).equals(DEFAULT_PORTS.get(getScheme()))) {
            sb.append(":");
            sb.append(getPort());
        }
        sb.append(getPath());
        sb.append(getQuery());

        return sb.toString();
    }

    public String getHost() {
        if (host == null) {
            host = getPart(UrlPart.HOST);
            // Drops the ':' before the port.
            if (hasPart(UrlPart.PORT)) host = host.substring(0, host.length() - 1);
        }
        return host;
    }

    public final String getPart(UrlPart part) {
        if (!hasPart(part)) return null;

        UrlPart nextPart = findNextPresentPart(part);
        // The last present part runs to the end of the input.
        if (nextPart == null) return source.substring(parser.getPartStart(part));
        return source.substring(parser.getPartStart(part), parser.getPartStart(nextPart));
    }

    public String getPassword() {
        if (password == null) parseUserInfo();
        return password == null ? "" : password;
    }

    public String getPath() {
        // A missing path becomes "/".
        if (path == null)
            path = hasPart(UrlPart.PATH) ? getPart(UrlPart.PATH) : "/";

        return path;
    }

    public int getPort() {
        // 0 means not yet computed. -1 is cached for an unparsable port, or for no port and a
        // scheme without a default.
        if (port == 0) {
            String portStr = getPart(UrlPart.PORT);
            if ((portStr == null) || portStr.isEmpty()) {
                if (DEFAULT_PORTS.containsKey(getScheme())) {
                    port = (Integer) DEFAULT_PORTS.get(getScheme());
                } else port = -1;
            } else {
                try {
                    port = Integer.parseInt(portStr);
                } catch (NumberFormatException ignored) {
                    port = -1;
                }
            }
        }

        return port;
    }

    public String getQuery() {
        if (query == null) query = getPart(UrlPart.QUERY);
        return query == null ? "" : query;
    }

    public String getScheme() {
        if (scheme == null) {
            if (hasPart(UrlPart.SCHEME)) {
                scheme = getPart(UrlPart.SCHEME);
                // The scheme part includes its ':', cut here.
                int colonPos = scheme.indexOf(":");
                if (colonPos != -1) scheme = scheme.substring(0, colonPos);
            } else {
                // Without a scheme, "http" is assumed unless the input starts with "//", which
                // keeps the scheme empty.
                if (!source.startsWith("//")) scheme = "http";
            }
        }
        return scheme == null ? "" : scheme;
    }

    public UrlParser getParser() {
        return parser;
    }

    public String getUsername() {
        if (username == null) parseUserInfo();
        return username == null ? "" : username;
    }

    public final UrlPart findNextPresentPart(UrlPart part) {
        // Walks UrlPart order until a present part; reaching a null next part returns null.
        UrlPart nextPart = part.getNextPart();
        if (hasPart(nextPart)) return nextPart;
        if (nextPart == null) return null;
        return findNextPresentPart(nextPart);
    }

    public final void parseUserInfo() {
        UrlPart part = UrlPart.USERNAME_PASSWORD;
        if (hasPart(part)) {
            String userInfo = getPart(part);
            // Drops the trailing '@'.
            userInfo = userInfo.substring(0, userInfo.length() - 1);
            // With more than one ':', such as "a:b:c", neither username nor password is set.
            String[] parts = userInfo.split(":");
            if (parts.length == 1) username = parts[0];
            else if (parts.length == 2) {
                username = parts[0];
                password = parts[1];
            }
        }
    }

    @Override
    public String toString() {
        return getFullUrl();
    }

}
