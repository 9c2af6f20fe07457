package oracle.dbtools.raptor.utils;

import oracle.dbtools.core.tns.OracleConfiguration;

/**
 * A TNS alias with the host, port and service name or SID of its connect descriptor: the first of
 * each found in it. Those the descriptor lacks, or all when it doesn't parse, are null.
 */
public class TCPTNSEntry {

    private final String name;
    private String hostname;
    private String portno;
    private String servicename;
    private String sid;

    public TCPTNSEntry(String name, String descriptor) {
        this.name = name;
        try {
            // The parser reads entries, so the descriptor is given a name to make one.
            read(OracleConfiguration.of("ALIAS=" + descriptor));
        } catch (RuntimeException e) {
            // a descriptor that doesn't parse leaves the values null
        }
    }

    private void read(OracleConfiguration node) {
        for (OracleConfiguration element : node.elements()) {
            if (element.valueType() == OracleConfiguration.ValueType.LIST) {
                read(element);
                continue;
            }
            String value = element.value();
            switch (element.name().toString().toUpperCase()) {
            case "HOST":
                hostname = hostname == null ? value : hostname;
                break;
            case "PORT":
                portno = portno == null ? value : portno;
                break;
            case "SERVICE_NAME":
                servicename = servicename == null ? value : servicename;
                break;
            case "SID":
                sid = sid == null ? value : sid;
                break;
            default:
                break;
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPortno() {
        return portno;
    }

    public String getServicename() {
        return servicename;
    }

    public String getSid() {
        return sid;
    }
}
