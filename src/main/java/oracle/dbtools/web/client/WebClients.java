package oracle.dbtools.web.client;

import java.io.IOException;
import java.net.URI;
import java.time.Clock;

import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.etcd.EtcdAuthTokenRequest;

/**
 * Creates the web clients of the services a configuration is read from.
 */
public class WebClients {

  private final Log log;

  public WebClients(Log log) {
    this.log = log;
  }

  /**
   * A client of an etcd JSON gateway. When the wallet holds basic credentials for the base URI, its
   * requests carry a token got from the authentication endpoint with them; otherwise none.
   */
  public WebClient etcdClient(URI baseUri, URI authEtcdUri, Wallet wallet) throws IOException {
    WebClient.Builder client = WebClient.builder(log, baseUri);
    if (wallet != null && wallet.getBasicCredentials(baseUri) != null) {
      EtcdAuthTokenRequest tokenRequest = EtcdAuthTokenRequest.tokenRequest(Clock.systemUTC(), baseUri, authEtcdUri, wallet);
      client.authorization(() -> tokenRequest.get().value().token());
    }
    return client.build();
  }
}
