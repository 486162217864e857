package app.url.parser;

import com.ralrazo.aurora.utils.urldetector.UrlPart;

/**
 * Holds the start index of each URL part in input, with -1 marking an absent part; ParsedUrl
 * slices input between these starts.
 */
public class UrlParser {


    public String input;
    public int schemeStart = -1;
    public int userInfoStart = -1;
    public int hostStart = -1;
    public int portStart = -1;
    public int pathStart = -1;
    public int queryStart = -1;
    public int fragmentStart = -1;

    public ParsedUrl createUrl() {
        return new ParsedUrl(this);
    }

    public String getInput() {
        return input;
    }

    /**
     * Parts not listed here return -1 and so count as absent.
     */
    public int getPartStart(UrlPart part) {
        switch (part) {
            case SCHEME:
                return schemeStart;
            case USERNAME_PASSWORD:
                return userInfoStart;
            case PATH:
                return pathStart;
            case PORT:
                return portStart;
            case HOST:
                return hostStart;
            case QUERY:
                return queryStart;
            case FRAGMENT:
                return fragmentStart;
            default:
                return -1;
        }
    }

    /**
     * Parts not listed here are ignored.
     */
    public void setPartStart(UrlPart part, int start) {
        switch (part) {
            case SCHEME:
                schemeStart = start;
                break;
            case USERNAME_PASSWORD:
                userInfoStart = start;
                break;
            case PATH:
                pathStart = start;
                break;
            case PORT:
                portStart = start;
                break;
            case HOST:
                hostStart = start;
                break;
            case QUERY:
                queryStart = start;
                break;
            case FRAGMENT:
                fragmentStart = start;
                break;
            default:
                break;
        }
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * Marks the part absent, so ParsedUrl skips it when finding part ends.
     */
    public void resetPart(UrlPart part) {
        setPartStart(part, -1);
    }

    public int scanIndex = 0;
    public int scanEnd = 0;


}
