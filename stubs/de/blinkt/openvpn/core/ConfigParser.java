// Stand-in for de.blinkt.openvpn.core.ConfigParser of the OpenVPN engine, written here because no
// registry serves the engine. It reads the options of an OpenVPN config that a profile needs.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.blinkt.openvpn.VpnProfile;

/** Reads an OpenVPN config file (parseConfig), then makes a VpnProfile of it (convertProfile). */
public class ConfigParser {
    /** The options read, by name, each with its arguments (the name first), in file order. */
    private final Map<String, List<List<String>>> options = new HashMap<String, List<List<String>>>();

    /** A config that can't be read. */
    public static class ConfigParseError extends Exception {
        public ConfigParseError(String msg) {
            super(msg);
        }
    }

    /**
     * Reads the config: one option per line, "#" and ";" lines are comments, and inline blocks
     * (such as {@code <ca>...</ca>}) are skipped to their closing tag.
     */
    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
                continue;
            }
            // This stub skips inline blocks whole, so any certificate or key inside them is lost,
            // while the engine's parser keeps a block's content as that option's argument.
            if (line.startsWith("<") && line.endsWith(">") && !line.startsWith("</")) {
                String end = "</" + line.substring(1);
                String inner;
                do {
                    inner = br.readLine();
                    if (inner == null) {
                        throw new ConfigParseError("No closing tag found for " + line);
                    }
                } while (!inner.trim().equals(end));
                continue;
            }
            List<String> args = splitLine(line);
            String name = args.get(0);
            if (name.startsWith("--")) {
                name = name.substring(2);
                args.set(0, name);
            }
            List<List<String>> all = options.get(name);
            if (all == null) {
                all = new ArrayList<List<String>>();
                options.put(name, all);
            }
            all.add(args);
        }
    }

    /** Splits a line at white space; double quotes keep spaces, a backslash escapes one char. */
    private static List<String> splitLine(String line) throws ConfigParseError {
        List<String> args = new ArrayList<String>();
        StringBuilder arg = new StringBuilder();
        boolean inArg = false;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length()) {
                arg.append(line.charAt(++i));
                inArg = true;
            } else if (c == '"') {
                quoted = !quoted;
                inArg = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inArg) {
                    args.add(arg.toString());
                    arg.setLength(0);
                    inArg = false;
                }
            } else {
                arg.append(c);
                inArg = true;
            }
        }
        if (quoted) {
            throw new ConfigParseError("Unterminated quote in line: " + line);
        }
        if (inArg) {
            args.add(arg.toString());
        }
        return args;
    }

    /**
     * Makes the profile: the server of the first "remote" (host, optional port and protocol),
     * with "port" and "proto" as the defaults it falls back on.
     */
    public VpnProfile convertProfile() throws ConfigParseError {
        // Only port, proto and remote are read into the profile here; the engine's convertProfile
        // also takes credentials, certificates, ciphers, routes and other options from the parsed
        // config.
        VpnProfile np = new VpnProfile("converted Profile");
        List<String> port = last("port");
        if (port != null) {
            np.mServerPort = arg(port, 1);
        }
        List<String> proto = last("proto");
        if (proto != null) {
            np.mUseUdp = isUdp(arg(proto, 1));
        }
        List<List<String>> remotes = options.get("remote");
        if (remotes != null) {
            List<String> remote = remotes.get(0);
            np.mServerName = arg(remote, 1);
            if (remote.size() > 2) {
                np.mServerPort = remote.get(2);
            }
            if (remote.size() > 3) {
                np.mUseUdp = isUdp(remote.get(3));
            }
        }
        return np;
    }

    private List<String> last(String name) {
        List<List<String>> all = options.get(name);
        return all == null ? null : all.get(all.size() - 1);
    }

    private static String arg(List<String> option, int index) throws ConfigParseError {
        if (option.size() <= index) {
            throw new ConfigParseError("Option " + option.get(0) + " needs an argument");
        }
        return option.get(index);
    }

    private static boolean isUdp(String proto) throws ConfigParseError {
        if (proto.startsWith("udp")) {
            return true;
        }
        if (proto.startsWith("tcp")) {
            return false;
        }
        throw new ConfigParseError("Unsupported option to --proto " + proto);
    }
}
