package oracle.dbtools.conf.etcd;

import oracle.dbtools.web.client.WebResponse;

/**
 * etcd refused the request: no, a wrong or an expired token, or no permission on the key.
 */
public class EtcdConfigurationAuthenticationException extends EtcdConfigurationException {

    private static final long serialVersionUID = -5471982301766093844L;

    public EtcdConfigurationAuthenticationException(WebResponse response) {
        super("Authentication failed reading the configuration from etcd", response);
    }
}
