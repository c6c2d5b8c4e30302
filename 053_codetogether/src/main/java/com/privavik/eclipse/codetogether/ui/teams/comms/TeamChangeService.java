/*
 * Runs a small HTTPS listener on localhost that lets a browser page hand the plugin a fresh
 * sign-in token. start builds an SSL context from a certificate and an RSA key kept as Base64
 * constants, binds a port in the range 1593 to 1598, and registers one handler for /ping and
 * /action; stop takes the listener down again. Changes to two preferences start or stop the
 * listener depending on the deployment type. A valid POST to /action resolves the token's user
 * name, replaces the current login with that token and resets the team connection.
 */
package com.privavik.eclipse.codetogether.ui.teams.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.ui.AuthenticationService;
import com.privavik.eclipse.codetogether.ui.teams.services.BackoffManager;
import com.privavik.eclipse.codetogether.ui.teams.services.TeamManager;
import com.privavik.eclipse.codetogether.utils.CodeTogetherURLService;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.glassfish.grizzly.PortRange;
import org.glassfish.grizzly.http.Method;
import org.glassfish.grizzly.http.server.HttpHandler;
import org.glassfish.grizzly.http.server.HttpHandlerChain;
import org.glassfish.grizzly.http.server.HttpHandlerRegistration;
import org.glassfish.grizzly.http.server.HttpServer;
import org.glassfish.grizzly.http.server.NetworkListener;
import org.glassfish.grizzly.http.server.Request;
import org.glassfish.grizzly.http.server.Response;
import org.glassfish.grizzly.ssl.SSLEngineConfigurator;

/**
 * The server field is the only run state: it is non-null exactly while a listener exists, and it
 * is changed only by start, by the failure path inside start, and by stop.
 */
@SuppressWarnings("restriction")
public class TeamChangeService {

    /**
     * Used twice in buildSSLContext, once to protect the in-memory key entry and once to unlock it
     * in the KeyManagerFactory; the two uses must match or kmf.init cannot recover the key.
     */
    private static final String KEYSTORE_PASSWORD = "codetogetherteams";
    /**
     * handleAction strips exactly the length of this prefix, seven characters, so "Bearer abc"
     * yields the token "abc"; the match is case-sensitive.
     */
    private static final String AUTH_HEADER_PREFIX = "Bearer ";
    /**
     * getCert decodes this text and getCertificate parses one X.509 certificate from the start of
     * the decoded bytes; that certificate becomes both the server's certificate chain and the
     * single trust entry.
     */
    private static final String CRT = "LS0tLS1CRUdJTiBDRVJUSUZJQ0FURS0tLS0tCk1JSUdXekNDQlVPZ0F3SUJBZ0lRQnRzS3l6eHNTTm5EK3ZCRSszWWlEREFOQmdrcWhraUc5dzBCQVFzRkFEQ0IKanpFTE1Ba0dBMVVFQmhNQ1IwSXhHekFaQmdOVkJBZ1RFa2R5WldGMFpYSWdUV0Z1WTJobGMzUmxjakVRTUE0RwpBMVVFQnhNSFUyRnNabTl5WkRFWU1CWUdBMVVFQ2hNUFUyVmpkR2xuYnlCTWFXMXBkR1ZrTVRjd05RWURWUVFECkV5NVRaV04wYVdkdklGSlRRU0JFYjIxaGFXNGdWbUZzYVdSaGRHbHZiaUJUWldOMWNtVWdVMlZ5ZG1WeUlFTkIKTUI0WERUSTBNRFV5TWpBd01EQXdNRm9YRFRJMU1EVXlNakl6TlRrMU9Wb3dKVEVqTUNFR0ExVUVBeE1hYkc5agpZV3hvYjNOMExtTnZaR1YwYjJkbGRHaGxjaTVqYjIwd2dnRWlNQTBHQ1NxR1NJYjNEUUVCQVFVQUE0SUJEd0F3CmdnRUtBb0lCQVFDaTFJNkJvNzdzcFE5dUY5M2p0NGw0Sm5TU0N6MS9tQlltUm8wQ1htc3ByazlqcG5jaHYwWnoKODBYL3RpeitwWUJNdytTTTRtWkhMN0VsSVowTmlYTGd1Ri9NUVViQUhhRy9wL2lBcldic29kVUs0S0ZFWHBtLwpKU1VTcnBneThWYU1hbzBnNzhqMjk0Y214bTMyajJHczFKaFZVWVJkNEQ4SE1HT2JwV3FnUzFXSTZGN3ZMTzcvCmxRVXkzNHpOSk1EVnlqaGxHbXZ4VW5GSTRMOTNBai9TKzl6U3ZGb0picVVDeHVlS2dEVmtuN0tVQ0dQWUJuWm4KZ3d0ZENnVHAvc3c2K3JQUHpPdytmaXFiVWxrV3lmbHE4SnBxK0VHKy9URFFHd0FwYy9KYmVFTVJpc1dvcmljLwpzd1p1Y3V1dlBUQWpmeDVtbGRSa3lNZTdOeG9OOUdpRkFnTUJBQUdqZ2dNYU1JSURGakFmQmdOVkhTTUVHREFXCmdCU05qRjdFVksySzRYZnBtL21iQmVHNEFZMWg0VEFkQmdOVkhRNEVGZ1FVQXY2Vko2TUtaaGlqdVRHTEtBd3kKd0Y3c3ZqSXdEZ1lEVlIwUEFRSC9CQVFEQWdXZ01Bd0dBMVVkRXdFQi93UUNNQUF3SFFZRFZSMGxCQll3RkFZSQpLd1lCQlFVSEF3RUdDQ3NHQVFVRkJ3TUNNRWtHQTFVZElBUkNNRUF3TkFZTEt3WUJCQUd5TVFFQ0FnY3dKVEFqCkJnZ3JCZ0VGQlFjQ0FSWVhhSFIwY0hNNkx5OXpaV04wYVdkdkxtTnZiUzlEVUZNd0NBWUdaNEVNQVFJQk1JR0UKQmdnckJnRUZCUWNCQVFSNE1IWXdUd1lJS3dZQkJRVUhNQUtHUTJoMGRIQTZMeTlqY25RdWMyVmpkR2xuYnk1agpiMjB2VTJWamRHbG5iMUpUUVVSdmJXRnBibFpoYkdsa1lYUnBiMjVUWldOMWNtVlRaWEoyWlhKRFFTNWpjblF3Ckl3WUlLd1lCQlFVSE1BR0dGMmgwZEhBNkx5OXZZM053TG5ObFkzUnBaMjh1WTI5dE1FVUdBMVVkRVFRK01EeUMKR214dlkyRnNhRzl6ZEM1amIyUmxkRzluWlhSb1pYSXVZMjl0Z2g1M2QzY3ViRzlqWVd4b2IzTjBMbU52WkdWMApiMmRsZEdobGNpNWpiMjB3Z2dGOEJnb3JCZ0VFQWRaNUFnUUNCSUlCYkFTQ0FXZ0JaZ0IyQU04UlZ1N1ZMbnl2Cjg0ZGIyV2t1bStrYWNXZEtzQmZzckFIU1czZk96RHNJQUFBQmo2RHhXVzhBQUFRREFFY3dSUUloQUl2c2w2OVoKZlM4M2xKTGV3dGNrc3pQTytSVENKWVJ5NDFGbWFseVBCU2o0QWlBSHNqZjZmUE1uOWhqU1dyaE12QWltc0k2NgpkQUk5YitvQTFoMTFsdjlpbEFCMkFLTGpDdVJGNzcydG0zNDQ3VWRuZDFQWGdsdUVsTmNyWGhzc3hMbFFwRWZuCkFBQUJqNkR4V1RFQUFBUURBRWN3UlFJaEFQMnhKM3NLeGlKejFKeklycWZRQlNPOEM4YjBGam82QjNza0dIdngKVHJ4MUFpQjlpTm5temZEVUVuMEpkOW9sTGVnNllueHpMYzF5cElaK01aSTRCQjFNa1FCMEFFNTFveWRjbWhERApPRnRzMU44L1V1c2Q4T0NPRzQxcHdMSDZaTEZpbWpuZkFBQUJqNkR4V1RFQUFBUURBRVV3UXdJZlZJR0pJM1lkCnk3ZUpheHBTSzhMSVhZOVl0Mmpka2k2TDIyQ2U2M0ZlZGdJZ1E0d0pNL09tSFRWbUZBZmR0UTJJblBMUmVuK3EKY1dLTVl5SGRKUmdRcHZVd0RRWUpLb1pJaHZjTkFRRUxCUUFEZ2dFQkFOTmhoc0d6M3U0RkZ5aGtIZnRZTVFXdApoRjVoRXNDait2V0s5bm9mUlJwV2tlR0xXR0JhVFNTUXQvUnJObnRXUk1tbC9wM3VyTS9DRytMRjVsWTZobGczCkFFZ1MzR1A2TnYrSndYMi9kdlpvZFY5M0ZCZzN5OUtDSjhhTG5yZFpqQ01yMmpqTXBrcnNoZXcrR0o5YUM4NEMKMmdTQjFaUEhpWGtOYk5FTXR4UXg3eFdnOWU5TnFxOElBemdrV21vcEpUT0psdnVKOHpFTjh5KzB1amsxMFVKcgpadjZGZFdkZmR5Rk1XUjJEcXdHUi91RExuZjMzV2NlS3JyWEoxRmpQWHVFUjhydGhhWG1NM3RKMDgxWkdPZDFMCitxWUJkTlJyUkFZblVsbHBLbllsSDZ2MFRQM2p3ZUsraVd0d045N0Y3SElnTVdJaE9HcGIvRk5FVFpiNmYrdz0KLS0tLS1FTkQgQ0VSVElGSUNBVEUtLS0tLQotLS0tLUJFR0lOIENFUlRJRklDQVRFLS0tLS0NCk1JSUdFekNDQS91Z0F3SUJBZ0lRZlZ0UkpyUjJ1aEhiZEJZTHZGTU5wekFOQmdrcWhraUc5dzBCQVF3RkFEQ0INCmlERUxNQWtHQTFVRUJoTUNWVk14RXpBUkJnTlZCQWdUQ2s1bGR5QktaWEp6WlhreEZEQVNCZ05WQkFjVEMwcGwNCmNuTmxlU0JEYVhSNU1SNHdIQVlEVlFRS0V4VlVhR1VnVlZORlVsUlNWVk5VSUU1bGRIZHZjbXN4TGpBc0JnTlYNCkJBTVRKVlZUUlZKVWNuVnpkQ0JTVTBFZ1EyVnlkR2xtYVdOaGRHbHZiaUJCZFhSb2IzSnBkSGt3SGhjTk1UZ3gNCk1UQXlNREF3TURBd1doY05NekF4TWpNeE1qTTFPVFU1V2pDQmp6RUxNQWtHQTFVRUJoTUNSMEl4R3pBWkJnTlYNCkJBZ1RFa2R5WldGMFpYSWdUV0Z1WTJobGMzUmxjakVRTUE0R0ExVUVCeE1IVTJGc1ptOXlaREVZTUJZR0ExVUUNCkNoTVBVMlZqZEdsbmJ5Qk1hVzFwZEdWa01UY3dOUVlEVlFRREV5NVRaV04wYVdkdklGSlRRU0JFYjIxaGFXNGcNClZtRnNhV1JoZEdsdmJpQlRaV04xY21VZ1UyVnlkbVZ5SUVOQk1JSUJJakFOQmdrcWhraUc5dzBCQVFFRkFBT0MNCkFROEFNSUlCQ2dLQ0FRRUExbk16MXRjOElOQUEwaGRGdU5ZK0I2SS94MEh1TWpESnNHejk5Si9MRXBnUExUK04NClRRRU1nZzhYZjJJdTZiaEllZnNXZzA2dDF6SWxrN2NIdjdsUVA2bE13MEFxNlRuLzJZSEtIeFl5UWRxQUpya2oNCmVvY2dIdVAvSUpvOGxVUnZoM1VHa0VDME1wTVdDUkFJSXo3UzNZY1BiMTFSRkdvS2FjVlBBWEpwejlPVFRHMEUNCm9LTWJnbjZ4bXJudHhaN0ZOM2lmbWdnMCsxWXVXTVFKRGdaa1c3dzMzUEdmS0dpb1ZyQ1NvMXlmdTRpWUNCc2sNCkhhc3doYTZ2c0M2ZWVwM0J3RUljNGdMdzZ1QkswdStRRHJUQlFCYndiNFZDU21UM3BEQ2cvcjh1b3lkYWpvdFkNCnVLM0RHUmVFWSsxdlZ2MkR5MkEweEhTKzVwM2I0ZVRseWd4ZkZRSURBUUFCbzRJQmJqQ0NBV293SHdZRFZSMGoNCkJCZ3dGb0FVVTNtL1dxb3JTczlVZ09IWW04Q2Q4cklEWnNzd0hRWURWUjBPQkJZRUZJMk1Yc1JVcllyaGQrbWINCitac0Y0YmdCaldIaE1BNEdBMVVkRHdFQi93UUVBd0lCaGpBU0JnTlZIUk1CQWY4RUNEQUdBUUgvQWdFQU1CMEcNCkExVWRKUVFXTUJRR0NDc0dBUVVGQndNQkJnZ3JCZ0VGQlFjREFqQWJCZ05WSFNBRUZEQVNNQVlHQkZVZElBQXcNCkNBWUdaNEVNQVFJQk1GQUdBMVVkSHdSSk1FY3dSYUJEb0VHR1AyaDBkSEE2THk5amNtd3VkWE5sY25SeWRYTjANCkxtTnZiUzlWVTBWU1ZISjFjM1JTVTBGRFpYSjBhV1pwWTJGMGFXOXVRWFYwYUc5eWFYUjVMbU55YkRCMkJnZ3INCkJnRUZCUWNCQVFScU1HZ3dQd1lJS3dZQkJRVUhNQUtHTTJoMGRIQTZMeTlqY25RdWRYTmxjblJ5ZFhOMExtTnYNCmJTOVZVMFZTVkhKMWMzUlNVMEZCWkdSVWNuVnpkRU5CTG1OeWREQWxCZ2dyQmdFRkJRY3dBWVlaYUhSMGNEb3YNCkwyOWpjM0F1ZFhObGNuUnlkWE4wTG1OdmJUQU5CZ2txaGtpRzl3MEJBUXdGQUFPQ0FnRUFNcjlodlE1SXcwL0gNCnVrZE4rSng0R1FIY0V4MkFiL3pEY0xSU21qRXptbGRTK3pHZWE2VHZWS3FKalVBWGFQZ1JFSHpTeXJIeFZZYkgNCjdyTTJrWWIyT1ZHL1JyOFBvTHEwOTM1SnhDbzJGNTdrYURsNnI1Uk9WbSt5ZXp1L0NvYTl6Y1YzSEFPNE9MR2kNCkgxOSsyNHJjUmtpMmFBclBzclcwNGpUa1o2azRaZ2xlMHJqOG5TZzZGMEFud25KT0tmMGhQSHpQRS91V0xNVXgNClJQMFQ3ZFdicVdsb2QzenU0ZitrK1RZNENGTTVvb1EwbkJuenZnNnMxU1EzNnlPb2VORFQ1KytTUjJSaU9TTHYNCnh2Y1J2aUtGeG1aRUpDYU9FREtOeUpPdUI1NkRQaS9aK2ZWR2ptTyt3ZWEwM0tiTklhaUdDcFhaTG9VbUd2MzgNCnNiWlhRbTJWMFRQMk9SUUdna0U0OVk5WTNJQmJwTlY5bFhqOXA1di8vY1dvYWFzbTU2ZWtCWWRicWJlNG95QUwNCmw2bEZoZDJ6aStXSk40NHBEZndHRi9ZNFFBNUM1QklHKzN2enhoRm9ZdC9qbVBRVDJCVlBpN0ZwMlJCZ3ZHUXENCjZqRzM1TFdqT2hTYkp1TUxlLzBDanJhWndUaVhXVGIycUhTaWhyWmU2OFprNnMrZ28vbHVucm90RWJhR21BaFkNCkxjbXNKV1R5WG5XME9NR3VmMXBHZytwUnlyYnhtUkUxYTZWcWU4WUFzT2Y0dm1TeXJjakM4YXpqVWVxa2srQjUNCnlPR0JRTWtLVytFU1BNRmdLdU9Yd0lsQ3lwVFBScGdTYWJ1WTBNTFREWEpMUjI3bGs4UXlLR09IUStTd01qNEsNCjAwdS9JNXNVS1VFcm1nUWZreTN4eHpsSVBLMWFFbjg9DQotLS0tLUVORCBDRVJUSUZJQ0FURS0tLS0tDQotLS0tLUJFR0lOIENFUlRJRklDQVRFLS0tLS0KTUlJRjNqQ0NBOGFnQXdJQkFnSVFBZjF0TVB5anlsR29HN3hrRGpVRExUQU5CZ2txaGtpRzl3MEJBUXdGQURDQgppREVMTUFrR0ExVUVCaE1DVlZNeEV6QVJCZ05WQkFnVENrNWxkeUJLWlhKelpYa3hGREFTQmdOVkJBY1RDMHBsCmNuTmxlU0JEYVhSNU1SNHdIQVlEVlFRS0V4VlVhR1VnVlZORlVsUlNWVk5VSUU1bGRIZHZjbXN4TGpBc0JnTlYKQkFNVEpWVlRSVkpVY25WemRDQlNVMEVnUTJWeWRHbG1hV05oZEdsdmJpQkJkWFJvYjNKcGRIa3dIaGNOTVRBdwpNakF4TURBd01EQXdXaGNOTXpnd01URTRNak0xT1RVNVdqQ0JpREVMTUFrR0ExVUVCaE1DVlZNeEV6QVJCZ05WCkJBZ1RDazVsZHlCS1pYSnpaWGt4RkRBU0JnTlZCQWNUQzBwbGNuTmxlU0JEYVhSNU1SNHdIQVlEVlFRS0V4VlUKYUdVZ1ZWTkZVbFJTVlZOVUlFNWxkSGR2Y21zeExqQXNCZ05WQkFNVEpWVlRSVkpVY25WemRDQlNVMEVnUTJWeQpkR2xtYVdOaGRHbHZiaUJCZFhSb2IzSnBkSGt3Z2dJaU1BMEdDU3FHU0liM0RRRUJBUVVBQTRJQ0R3QXdnZ0lLCkFvSUNBUUNBRW1VWE5nN0Qyd2l6MEt4WERYYnR6U2ZUVEsxUWcySGlxaUJOQ1Mxa0Nkek9pWi9NUGFuczlzL0IKM1BIVHNkWjdOeWdSSzBmYU9jYThPaG0wWDZhOWZaMmpZMEsyZHZLcE95dVIrT0p2ME93V0lKQUpQdUxvZE1rWQp0SkhVWW1UYmY2TUc4WWdZYXBBaVBMeitFL0NIRkh2MjVCK08xT1JSeGhGblJnaFJ5NFlVVkQrOE0vNStiSnovCkZwMFl2VkdPTmFhblpzaHlaOXNoWnJIVW0zZ0R3RkE2Nk16dzNMeWVUUDZ2QlpZMUgxZGF0Ly9PK1QyM0xMYjIKVk4zSTV4STZUYTVNaXJkY21yUzNJRDNLZnlJMHJuNDdhR1lCUk9jQlRrWlRtek5nOTVTK1V6ZVFjMFB6TXNOVAo3OXVxL25ST2FjZHJqR0NUM3NUSEROL2hNcTdNa3p0UmVKVm5pKzQ5VnY0TTBHa1BHdy96SlNack0yMzNia2Y2CmMwUGxmZzZsWnJFcGZES0VZMVdKeEEzQmsxUXdHUk9zMDMwM3ArdGRPbXcxWE50QjF4TGFxVWtMMzlpQWlnbVQKWW82MVpzOGxpTTJFdUxFL3BEa1AyUUtlNnhKTWxYenphd1dwWGhhRHpMaG40dWdUbmN4Ymd0Tk1zKzFiLzk3bApjNndqT3kwQXZ6VlZkQWxKMkVsWUduK1NOdVpSa2c3ekpuMGNUUmU4eWV4REp0Qy9RVjlBcVVSRTlKbm5WNGVlClVCOVhWS2crL1hSakw3RlFaUW5tV0VJdVF4cE10UEFsUjFuNkJCNlQxQ1pHU2xDQnN0NitlTGY4WnhYaHlWZUUKSGc5ajF1bGl1dFpmVlM3cVhNWW9DQVFsT2JnT0s2bnlUSmNjQno4TlV2WHQ3eStDRHdJREFRQUJvMEl3UURBZApCZ05WSFE0RUZnUVVVM20vV3FvclNzOVVnT0hZbThDZDhySURac3N3RGdZRFZSMFBBUUgvQkFRREFnRUdNQThHCkExVWRFd0VCL3dRRk1BTUJBZjh3RFFZSktvWklodmNOQVFFTUJRQURnZ0lCQUZ6VWZBM1A5d0Y5UVpsbERIUEYKVXAvTCtNK1pCbjhiMmtNVm41NENWVmVXRlBGU1BDZUhsQ2p0SHpvQk42SjIvRk5Rd0lTYnhtdE91b3doVDZLTwpWV0tSODJrVjJMeUk0OFNxQy8zdnFPbExWU29HSUcxVmVDa1o3bDh3WEVza0VWWC9KSnB1WGlvcjdndE5uMy8zCkFUaVVGSlZEQnduN1lLbnVIS3NTaktDYVhxZVlhbGx0aXo4SSs4alJSYThZRldTUUVnOXpLQzdGNGlSTy9GanMKOFBSRi9pS3o2eStPMHRsRllRWEJsMitvZG5LUGk0dzJyNzhOQmM1eGplYW1ieDlzcG5GaXhkalFnM0lNOFdjUgppUXljRTB4eU5OKzgxWEhmcW5IZDRibHNqRHdTWFdYYXZWY1N0a05yLytYZVRXWVJVYytacnV3WHR1aHhrWXplClNmN2ROWEdpRlNlVUhNOWg0eWE3YjZObkpTRmQ1dDBkQ3k1b0d6dUNyK3lEWjRYVW1GRjBzYm1aZ0luL2YzZ1oKWEhsS1lDNlNRSzVNTnlvc3ljZGl5QTVkOXpaYnl1QWxKUUcwM1JvSG5IY0FQOURjMWV3OTFQcTdQOHlGMW05LwpxUzNmdVFMMzlaZWF0VFhhdzJld2gwcXBLSjRqanY5Y0oydmhzRS96Qis0QUx0UlpoOHRTUVpYcTlFZlg3bVJCClZYeU5XUUtWM1dLZHdybnVXaWgwaEtXYnQ1REhEQWZmOVlrMmRETFdLTUd3c0F2Z25FekRITmI4NDJtMVIwYUIKTDZLQ3E5TmpSSERFamY4dE03cXRqM3UxY0lpdVBoblBRQ2pZL01pUXUxMlpJdlZTNWxqRkg0Z3hRKzZJSGRmRwpqanhEYWgybkdONTlQUmJ4WXZuS2tLajkKLS0tLS1FTkQgQ0VSVElGSUNBVEUtLS0tLQo=";
    /**
     * Decoded by getKey and parsed as a PKCS#8 RSA private key; it goes into the same key entry as
     * the certificate from CRT, so the two must belong together.
     */
    private static final String KEY = "MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQCi1I6Bo77spQ9uF93jt4l4JnSSCz1/mHAzSf8ZHbbizi7aqdgdc1Hi62G/epl+mIUYe+KS6iFIV3LaCD3KmACdhB/BDOsHGoN/k/gBnYfoehHA5SDYLre/ODNMmzdk7ZaIpe7g17c157zcdf42d4Cl2ZoTEOBa5I4PYDLgsRxeA9CL9N4gHM2/lOGa76zBUHWFgmfpBuaaVgLP7I44Ka/M+9cEkZeMaiQFyobXgKUke5CBRBDQGdDdjmrrVdOn/wr9+vOKdEa+utkmFtbWbabm3Iop+NV+/ZDJVwVvd/YchKLKxhNxjfs/jdPrwhlxERWbjx6nrpCuzBm9UoiV3CuMTxIZRPYGdvHQXy91gsXV07yQrUUnpHIRL09UlphAph3JAaA5UQFBtv2ajPGD1Jhi0wsF3YsJsRuSlcPBmEOUFJTsNo+z2OUdvYErZ3uGw3mfDZ3OIFsTpgN4R4ScyFZb8Wn7CcU4BK7lQJUIvGNxvOiPXIga+2POsRMeNy/3RBFF2m6E6fQxgDju0IM8nJGWwVwVZoHh1khKVWEIM3+5M/TvCcXgn2DAORnlVA34EbCLfAB+JfPp/qjikk8a5pnWpj2ujrYFACrgChI3YSGoJNg8RFmnI2KW+WfHr+OIpHMq9IStMJX8MsHwS8qi9NfJo3lQZidQ2WjmIT1ieLHcqdgioJLI4CtHiZYVhYCOiiYJQnzJ5iTOyDmw+6nr3hfXxWPeSlW4GM//EfXhdxDghliwtjZB0w3x3b2b25jCev4y00HuecHJb+b1rf14Q9TBe2ZLbHmVVnUhhwHwr5RomgNKnCQYe8dj97kuOUVvGqrzex2WpXZ1WhgVAHEdey0J59vpRu7sK10fRk9Q3JGTmVZG+K1Mrm4UxIC4SZddcfkpcVHurEQkSL0vrnGgoS7d8pZF32uZAclslkMqRhDf46EQaMd3X2Zgp09SdPOcRbvnCruwYLq3NtEAohiGURHMK4qK4XJk6cgcrB6pi6I5aq/UMJMmGd8xadpgvcDIasZt2S+dsZD83xVZ9PN+ZaBg9TBUdIiYvyOpe3TomPklav9ap+hvBrBmTnNMgBiSynGAvZBd4AVgbvPYFqe/GvMk6ta46qg7Ei+yiGjSEnGNKo+Ammcf3VH2zXRPZ8kr/itqQ/Kjfhlkqp8E13MAVeIhusMWF1/FeGTIYl9H+agfimChnl9yyaee2c5s/T9vj6bO4LzWPgFQhjmLR7othu0I6iWygxdZH0zOHyMG0zh6NHHdehAx0vNneOF6FiCQYdfPK98V4HWtD0Xb9f3uMe0YoFULX78OoTmi5TnPZq58EkSFXy6apt8+PJcVlkMZfJ+bq5+C5UYLvMFcVBe2EAtv6dPWbqnmG/PWpdrjZzRUOwVHZKD9lntWrZQo18ibiNh5SJBiuPYkG0sap4oXbMjJxPM9LEuVSbx2LF3LMob27wuL4KX5rHj8WA+QHjujEjvLt83A3HuaY00RZDj44CPYO62NVm72h4biOQUpRKdVWwbOvaXMZyInhWXKTjW2gdwZ53ouiFAEGjerExiwNweOboNRGtWxlvhwSf==";
    /**
     * Compared with Request.getHttpHandlerPath, which returns the registered pattern, so these
     * strings must match the urlPattern calls in start.
     */
    private static final String ACTION_PATH = "/action";
    private static final String PING_PATH = "/ping";
    /**
     * Created eagerly, so the constructor, and with it the preference listener registration, runs
     * when the class is first loaded.
     */
    private static final TeamChangeService instance = new TeamChangeService();
    /**
     * Preference node whose changes drive start and stop through the listener added in the
     * constructor.
     */
    private IEclipsePreferences prefs;
    /**
     * Null while no listener is running; start treats a non-null value as already running and
     * returns.
     */
    private HttpServer server;

    private TeamChangeService() {
        prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.codetogether.ui");
        // Only the backend URL and the SSL trust setting trigger a reaction; every other
        // preference key is ignored.
        prefs.addPreferenceChangeListener(e -> {
            if ("codetogether.backend.url".equals(e.getKey()) || "codetogether.trust.all.ssl".equals(e.getKey())) {
                // A cloud deployment calls start, which does nothing if a server is already up, so
                // repeated changes do not bind a second port.
                if (CodeTogetherURLService.isCodeTogetherSaaSDeployment()) {
                    start();
                } else {
                    if (!CodeTogetherURLService.isCodeTogetherSaaSDeployment()) {
                        // Any other deployment stops the listener; stop is a no-op when nothing is
                        // running.
                        stop();
                    }
                }

            }
        });
    }

    public static TeamChangeService getInstance() {
        return instance;
    }

    /**
     * Never throws: any exception during SSL setup, binding or handler registration shuts down the
     * partly built server and clears the field so a later call can try again.
     */
    public void start() {
        try {
            // don't run in private edge
            if (server != null || CodeTogetherURLService.isPrivateEdgeServer()) {
                return;
            }

            // The SSL context is built before any server exists, so a bad key or certificate fails
            // here without binding a socket.
            SSLContext sslContext = buildSSLContext();
            server = new HttpServer();
            // The listener binds to the loopback name only; if no port in 1593 to 1598 can be
            // bound, server.start throws and the catch below cleans up.
            NetworkListener listener = new NetworkListener("ct-teams", "localhost", new PortRange(1593, 1598));
            listener.setSecure(true);
            SSLEngineConfigurator sslEngineConfig = new SSLEngineConfigurator(sslContext);
            // Server mode makes the SSL engine take the server side of each handshake.
            sslEngineConfig.setClientMode(false);
            listener.setSSLEngineConfig(sslEngineConfig);
            server.addListener(listener);
            server.start();

            // The cast relies on the server's default handler being a chain, which is what allows
            // handlers to be added after start.
            HttpHandlerChain httpHandler = (HttpHandlerChain) server.getHttpHandler();
            // An empty context path plus an exact url pattern maps each path to the same handler
            // instance, which then dispatches by getHttpHandlerPath.
            HttpHandlerRegistration.Builder pingBuilder = HttpHandlerRegistration.builder();
            pingBuilder.contextPath("");
            pingBuilder.urlPattern(PING_PATH);

            HttpHandlerRegistration.Builder actionBuilder = HttpHandlerRegistration.builder();
            actionBuilder.contextPath("");
            actionBuilder.urlPattern(ACTION_PATH);

            httpHandler.addHandler(new HttpHandler() {
                public void service(Request request, Response response) throws Exception {
                    try {
                        final String path = request.getHttpHandlerPath();
                        // CORS and cache headers are set before dispatch, so every reply carries
                        // them, including 400 and 403 replies and browser preflight OPTIONS
                        // requests.
                        setupCors(response);
                        if (PING_PATH.equals(path)) {
                            handlePing(request, response);
                        }
                        if (ACTION_PATH.equals(path)) {
                            handleAction(request, response);
                        }
                    } finally {
                        // Runs even when a handler returns early or throws, so each request is
                        // flushed and completed and never left waiting.
                        response.flush();
                        response.finish();
                    }
                }

                private void setupCors(Response response) {
                    // Any origin passes the browser preflight; the actual origin check for /action
                    // happens in handleAction.
                    response.addHeader("Access-Control-Allow-Origin", "*");
                    response.addHeader("Access-Control-Allow-Credentials", "true");
                    response.addHeader("Access-Control-Max-Age", "86400");
                    response.addHeader("Access-Control-Allow-Methods", "POST, GET, OPTIONS, HEAD");
                    response.addHeader("Allow", "POST, GET, OPTIONS, HEAD");
                    response.addHeader("Access-Control-Allow-Headers",
                            "authorization, cache-control, pragma, refer, host, origin, content-type, accept, cookie, connection, accept-encoding, accept-language, content-length, referer, user-agent, withCredentials, withcredentials, access-control-request-method, access-control-request-headers, access-control-allow-origin");

                    response.addHeader("Cache-control", "no-cache, no-store, must-revalidate");
                    response.addHeader("Pragma", "no-cache");
                    response.addHeader("Expires", "0");
                    response.addHeader("X-Content-Type-Options", "nosniff");
                    response.addHeader("Strict-Transport-Security", "31536000");
                    response.addHeader("X-XSS-Protection", "1");
                }
            }, new HttpHandlerRegistration[] { pingBuilder.build(), actionBuilder.build() });
        } catch (Exception e) {
            // shutdownNow stops the server immediately rather than gracefully, since the startup
            // failed; nulling the field lets the next start try again.
            if (server != null) {
                server.shutdownNow();
                server = null;
            }
            // On JVMs whose vendor string starts with IBM the failure is dropped without logging;
            // with no vendor property it is logged.
            String vendor = System.getProperty("java.vendor");
            if (vendor == null || !vendor.startsWith("IBM")) {
                CodeTogetherCore.log(e);
            }
        }
    }

    /**
     * GET writes the body "hello" with status 200, OPTIONS and HEAD get 200 with no body, and any
     * other method gets 400; for example POST /ping returns 400 with the CORS headers and an empty
     * body.
     */
    private void handlePing(Request request, Response response) throws IOException {
        Method method = request.getMethod();
        if (!Method.GET.equals(method) && !Method.OPTIONS.equals(method) && !Method.HEAD.equals(method)) {
            response.setStatus(400);
            return;
        }

        if (Method.OPTIONS.equals(method) || Method.HEAD.equals(method)) {
            response.setStatus(200);
        } else {
            OutputStream out = response.getOutputStream();
            response.setStatus(200);
            out.write("hello".getBytes(StandardCharsets.UTF_8));
        }

    }

    /**
     * Checks run in a fixed order: method, Origin, presence of Authorization, the Bearer prefix, a
     * non-blank token, and finally the JSON body type; each header rejection writes a JSON status
     * message with 403, and the first failing check ends the request.
     */
    private void handleAction(Request request, Response response) throws IOException {

        Method method = request.getMethod();
        if (!Method.POST.equals(method) && !Method.OPTIONS.equals(method) && !Method.HEAD.equals(method)) {
            response.setStatus(400);
            return;
        }

        // OPTIONS and HEAD are answered with 200 and no body and skip every check below, so
        // preflight needs no token.
        if (Method.OPTIONS.equals(method) || Method.HEAD.equals(method)) {
            response.setStatus(200);
        } else {
            try {
                OutputStream out = response.getOutputStream();
                // only the sign-in site's own pages, or a caller that is no web page, may hand us a token
                String origin = request.getHeader("Origin");
                if (origin != null && !AuthenticationService.WS_HOSTNAME.equals(URI.create(origin).getHost())) {
                    response.setStatus(403);
                    JsonObject result = new JsonObject();
                    result.addProperty("status", "Error, origin not allowed");
                    out.write(JsonUtil.toJson(result).getBytes(StandardCharsets.UTF_8));
                    return;
                }

                String authHeader = request.getHeader("Authorization");
                // A missing header and an empty one are rejected alike.
                if (authHeader == null || authHeader.isEmpty()) {
                    response.setStatus(403);
                    JsonObject result = new JsonObject();
                    result.addProperty("status", "Error, no auth header");
                    out.write(JsonUtil.toJson(result).getBytes(StandardCharsets.UTF_8));
                    return;
                }

                // The prefix check is case-sensitive, so "bearer abc" is rejected here.
                if (!authHeader.startsWith(AUTH_HEADER_PREFIX)) {
                    response.setStatus(403);
                    JsonObject result = new JsonObject();
                    result.addProperty("status", "Error, auth header does not start with " + AUTH_HEADER_PREFIX);
                    out.write(JsonUtil.toJson(result).getBytes(StandardCharsets.UTF_8));
                    return;
                }

                // The rest of the header is kept untrimmed: "Bearer  abc" yields " abc", while
                // "Bearer    " yields only spaces and fails the blank check below.
                String token = authHeader.substring(AUTH_HEADER_PREFIX.length());
                if (token.trim().length() == 0) {
                    response.setStatus(403);
                    JsonObject result = new JsonObject();
                    result.addProperty("status", "Error, Invalid header");
                    out.write(JsonUtil.toJson(result).getBytes(StandardCharsets.UTF_8));
                    return;
                }

                // The whole body is read into memory in 1 MiB chunks until read returns -1, then
                // decoded as UTF-8.
                InputStream inputStream = request.getInputStream();
                ByteArrayOutputStream aout = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1048576];
                int read;

                while ((read = inputStream.read(buffer)) >= 0) {
                    aout.write(buffer, 0, read);
                }
                // The cast assumes a top-level JSON object; a body that does not parse to one
                // throws here and ends in the catch below with status 500.
                JsonObject json = (JsonObject) JsonUtil.fromJson(new String(aout.toByteArray(), StandardCharsets.UTF_8));
                // Only a type of "refresh" is acted on; a missing or different type falls through
                // to 400 with an empty body.
                if (json.has("type")) {
                    String type = json.get("type").getAsString();
                    if ("refresh".equals(type)) {
                        handleRefresh(request, response, token);
                        return;
                    }
                }

                response.setStatus(400);
                return;
            } catch (Exception e) {
                // Every failure in this block, including those thrown from handleRefresh such as a
                // lookup timeout or an unknown token, is logged and answered with 500.
                CodeTogetherCore.log(e);
                response.setStatus(500);
            }

        }

    }

    /**
     * The user name is resolved before the current session is touched, so a token that cannot be
     * resolved throws and leaves any existing login in place. Success sets no status, so the
     * response keeps its default and has an empty body.
     */
    private void handleRefresh(Request request, Response response, String token) throws Exception {
        // Blocks this request thread for at most 10 seconds; a timeout throws TimeoutException,
        // which handleAction turns into 500.
        String userName = AuthenticationService.getInstance().lookupSaaSUserName(token).get(10, TimeUnit.SECONDS);
        if (userName == null) {
            throw new Exception("Invalid token, can't get user name from token");
        }
        // Backoff is cleared before the connection reset at the end of this method.
        BackoffManager.resetBackoff();
        if (AuthenticationService.getInstance().isAuthenticated()) {
            // An existing session is logged out first so that the stored token replaces it rather
            // than sitting beside it.
            AuthenticationService.getInstance().logout();
        }
        AuthenticationService.getInstance().storeToken(token, userName);
        TeamManager.getInstance().resetTeamConnection(true);
    }

    /**
     * Builds a server SSL context whose key managers hold the decoded key and certificate under
     * alias "key", and whose trust managers hold only that same certificate.
     */
    private SSLContext buildSSLContext() throws KeyStoreException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeySpecException, InvalidAlgorithmParameterException, IOException,
            URISyntaxException, CertificateException, UnrecoverableKeyException, KeyManagementException {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());

        // Loading with a null stream creates an empty store; without this step setKeyEntry would
        // throw because the store is not initialized.
        ks.load(null, null);

        X509Certificate crt = getCertificate();

        // The chain has a single certificate, the one parsed from CRT, paired with the key from
        // KEY.
        ks.setKeyEntry("key", getPrivateKey(), KEYSTORE_PASSWORD.toCharArray(), new X509Certificate[] { crt });

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());

        KeyStore kstrust = KeyStore.getInstance(KeyStore.getDefaultType());
        kstrust.load(null, null);
        // The trust store's only entry is the same certificate used for the key entry.
        kstrust.setCertificateEntry("key", crt);

        TrustManagerFactory trustManagerFactory = TrustManagerFactory
                .getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(kstrust);

        // The context comes from CodeTogetherCore and is initialized here; a null SecureRandom
        // lets the provider choose its default source.
        SSLContext ctx = CodeTogetherCore.getSSLContext();
        ctx.init(kmf.getKeyManagers(), trustManagerFactory.getTrustManagers(), null);

        // Cache size and timeout are both set to Integer.MAX_VALUE, so sessions are not evicted by
        // count and last about 68 years before expiry.
        SSLSessionContext sessCtx = ctx.getServerSessionContext();
        sessCtx.setSessionCacheSize(Integer.MAX_VALUE);
        sessCtx.setSessionTimeout(Integer.MAX_VALUE);
        return ctx;
    }

    /**
     * Parses the decoded bytes as a PKCS#8 RSA key; malformed bytes raise InvalidKeySpecException,
     * which reaches the catch in start.
     */
    private PrivateKey getPrivateKey() throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeySpecException, InvalidAlgorithmParameterException, IOException, URISyntaxException {
        byte[] key = getKey();
        String privateKey = new String(key, StandardCharsets.UTF_8);
        PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(key);

        return KeyFactory.getInstance("RSA").generatePrivate(encodedKeySpec);
    }

    /**
     * The basic Base64 decoder throws IllegalArgumentException on characters outside its alphabet,
     * which the general catch in start also handles.
     */
    private byte[] getKey() throws URISyntaxException, IOException {
        return Base64.getDecoder().decode(KEY);
    }

    /**
     * Parses the decoded CRT bytes with the X.509 factory; bytes that hold no certificate raise
     * CertificateException, which reaches start's catch.
     */
    private X509Certificate getCertificate() throws URISyntaxException, IOException, CertificateException {
        final CertificateFactory cf = CertificateFactory.getInstance("X.509");
        byte[] certBytes = getCert();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(certBytes);
        return (X509Certificate) cf.generateCertificate(inputStream);
    }

    private byte[] getCert() throws URISyntaxException, IOException {
        return Base64.getDecoder().decode(CRT);
    }

    /**
     * Unlike the failure path in start, this uses a graceful shutdown; clearing the field lets a
     * later start bind the port range again.
     */
    public void stop() {
        if (server != null) {
            server.shutdown();
            server = null;
        }
    }
}
