package de.braretix.onx;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import java.io.File;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ellebex.superoperty.Property;
import com.google.common.eventbus.Subscribe;
import com.ellebex.superoperty.SuperopertyContainer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.standin.RemoteServicesStandIn;

import jakarta.mail.internet.MimeMessage;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterEach;
import org.springframework.boot.LazyInitializationBeanFactoryPostProcessor;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The whole program in one Spring context, shared by all tests, against the hosts it needs: PostgreSQL (a database
 * made anew for each test run, with a new master key) and memcached of this machine (emptied), and, started once per test run,
 * a Kafka broker, ZooKeeper (with the RSA key pair of the login JWT, which nothing in the program makes), an SMTP
 * server, an LDAP server and the remote services stand-in.
 */
@SpringBootTest(classes = JustConnectApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServerTestBase {
  public static final String LDAP_BASE = "dc=example,dc=org";
  private static final String DATABASE = System.getProperty("onx.test.database", "onx_test");
  private static final String MEMCACHED = System.getProperty("onx.test.memcached", "127.0.0.1:11211");
  private static final File MASTER_KEY = new File("target/onx-test.master.key");

  protected static final EmbeddedKafkaKraftBroker KAFKA = new EmbeddedKafkaKraftBroker(1, 1);
  protected static final TestingServer ZOOKEEPER;
  protected static final GreenMail SMTP = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
  protected static final InMemoryDirectoryServer LDAP;
  protected static final RemoteServicesStandIn STAND_IN;
  private static final int GROUP_PORT;
  private static final HttpClient HTTP = HttpClient.newHttpClient();
  /** The producer of the records the tests publish. */
  private static final KafkaProducer<String, String> PRODUCER;

  static {
    try (Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
        Statement statement = connection.createStatement()) {
      statement.execute("drop database if exists " + DATABASE + " with (force)");
      statement.execute("create database " + DATABASE);
      Files.deleteIfExists(MASTER_KEY.toPath());
      try (Socket memcached = new Socket(MEMCACHED.split(":")[0], Integer.parseInt(MEMCACHED.split(":")[1]))) {
        memcached.getOutputStream().write("flush_all\r\nquit\r\n".getBytes(StandardCharsets.US_ASCII));
        memcached.getInputStream().readAllBytes();
      }
      try (DatagramSocket free = new DatagramSocket(0)) {
        GROUP_PORT = free.getLocalPort();
      }
      KAFKA.afterPropertiesSet();
      PRODUCER = new KafkaProducer<>(Map.of("bootstrap.servers", KAFKA.getBrokersAsString()), new StringSerializer(),
        new StringSerializer());
      ZOOKEEPER = new TestingServer(true);
      final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      final KeyPair jwtKeys = generator.generateKeyPair();
      try (CuratorFramework zookeeper = CuratorFrameworkFactory.newClient(ZOOKEEPER.getConnectString(), new RetryOneTime(500))) {
        zookeeper.start();
        zookeeper.create().creatingParentsIfNeeded().forPath("/just/config/just/common/jwt/privateKey",
          Base64.getEncoder().encode(jwtKeys.getPrivate().getEncoded()));
        zookeeper.create().forPath("/just/config/just/common/jwt/publicKey",
          Base64.getEncoder().encode(jwtKeys.getPublic().getEncoded()));
      }
      SMTP.start();
      final InMemoryDirectoryServerConfig ldapConfig = new InMemoryDirectoryServerConfig(LDAP_BASE);
      ldapConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
      ldapConfig.setSchema(null);
      LDAP = new InMemoryDirectoryServer(ldapConfig);
      LDAP.add("dn: " + LDAP_BASE, "objectClass: top", "objectClass: domain", "dc: example");
      LDAP.startListening();
      STAND_IN = RemoteServicesStandIn.start(0, KAFKA.getBrokersAsString());
    } catch (final Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  @LocalServerPort
  protected int port;

  @Autowired
  private SuperopertyContainer _superoperty;
  @Autowired
  private TenantService _tenantService;
  @Autowired
  private MailService _mailService;
  @Autowired
  private JCEventBus _eventBus;
  @Autowired
  private ApplicationContext _context;
  /** The settings the test changed, with the values they had before its first change. */
  private final Map<String, String> _earlierSettings = new LinkedHashMap<>();

  @DynamicPropertySource
  static void hosts(final DynamicPropertyRegistry registry) throws Exception {
    registry.add("kafka.bootstrapServers", KAFKA::getBrokersAsString);
    registry.add("zookeeper.connectString", ZOOKEEPER::getConnectString);
    registry.add("smtp.port", () -> SMTP.getSmtp().getPort());
    registry.add("ldap.url", () -> "ldap://127.0.0.1:" + LDAP.getListenPort() + "/" + LDAP_BASE);
    registry.add("spring.ldap.urls", () -> "ldap://127.0.0.1:" + LDAP.getListenPort());
    registry.add("JDBC.ConnectionURL", () -> "jdbc:postgresql://127.0.0.1:5432/" + DATABASE);
    registry.add("master.key.location", MASTER_KEY::getAbsolutePath);
    registry.add("memcached.servers", () -> MEMCACHED);
    registry.add("superoperty.groupPort", () -> GROUP_PORT);
    registry.add("standin.url", () -> "http://127.0.0.1:" + STAND_IN.getPort());
  }

  /** Sends a request to the program and returns its answer (the client keeps no cookies: no session). */
  protected HttpResponse<String> http(final HttpRequest.Builder request) throws Exception {
    return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
  }

  protected URI url(final String path) {
    return URI.create("http://127.0.0.1:" + port + path);
  }

  /** A request to the program; with a JSON body unless json is null. */
  protected HttpRequest.Builder request(final String method, final String path, final String json) {
    final HttpRequest.Builder request = HttpRequest.newBuilder(url(path)).method(method,
      json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
    if (json != null) {
      request.header("Content-Type", "application/json");
    }
    return request;
  }

  /**
   * Waits until the event bus has handled the events posted so far (its one thread takes them in order), so that no
   * handler of the registration's events caches the person read before a later change.
   */
  protected void awaitEventsHandled() throws InterruptedException {
    final CountDownLatch handled = new CountDownLatch(1);
    final ServerEvent marker = new ServerEvent() { };
    _eventBus.register(new Object() {
      @Subscribe
      public void on(final ServerEvent event) {
        if (event == marker) {
          handled.countDown();
        }
      }
    });
    _eventBus.post(marker);
    assertThat(handled.await(30, TimeUnit.SECONDS)).isTrue();
  }

  /** Logs in by the login form with username and password. */
  protected HttpResponse<String> formLogin(final String username, final String password) throws Exception {
    return http(HttpRequest.newBuilder(url("/login")).header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString("username=" + URLEncoder.encode(username, StandardCharsets.UTF_8)
        + "&password=" + URLEncoder.encode(password, StandardCharsets.UTF_8))));
  }

  /** A new tenant, made by the program's tenant service. */
  protected TenantId tenant() {
    final TenantId tenant = TenantId.random();
    _tenantService.createOrUpdateTenant(tenant, "t" + UUID.randomUUID().toString().substring(0, 8), null, null);
    return tenant;
  }

  /** Sets a platform setting for this test; after the test it gets back the value it had before. */
  protected void setting(final String name, final String value) {
    final Property property = _superoperty.getBaseProperty(_superoperty.getMetaProperty(name));
    if (!_earlierSettings.containsKey(name)) {
      _earlierSettings.put(name, property.getStringValue());
    }
    property.setStringValue(value);
  }

  /**
   * The beans of one configuration class of the program, made anew over the program's context with settings that the
   * program reads only at its start ("name=value"); its beans stand in for the program's beans of the same names, and
   * each is made when it is asked for.
   */
  protected ConfigurableApplicationContext configuredWith(final Class<?> configuration, final String... settings) {
    final AnnotationConfigApplicationContext configured = new AnnotationConfigApplicationContext();
    configured.setParent(_context);
    TestPropertyValues.of(settings).applyTo(configured);
    configured.addBeanFactoryPostProcessor(new LazyInitializationBeanFactoryPostProcessor());
    configured.register(configuration);
    configured.refresh();
    return configured;
  }

  @AfterEach
  void restoreSettings() {
    _earlierSettings.forEach((name, value) -> _superoperty.getBaseProperty(_superoperty.getMetaProperty(name))
      .setStringValue(value));
  }

  /** The token of the one-click unsubscribe link the program puts in its mails, made by the program's own method. */
  protected String oneClickUnsubscribeToken(final String email, final MailService.MailNotificationType type) {
    final String url = ReflectionTestUtils.invokeMethod(
      ReflectionTestUtils.getField((Object) AopTestUtils.getUltimateTargetObject(_mailService), "_mailService"),
      "getOneClickUnsubscribeUrlForEmailNotifications", email, type);
    return url.substring(url.lastIndexOf('/') + 1);
  }

  /** Publishes a record (a null value is a tombstone) and waits until Kafka has it. */
  protected static void publish(final String topic, final String key, final String value) throws Exception {
    PRODUCER.send(new ProducerRecord<>(topic, key, value)).get();
  }

  /** A consumer of a group of its own that reads the topics from their start and sees new topics at once. */
  protected static KafkaConsumer<String, String> consumer(final String... topics) {
    final Properties config = new Properties();
    config.put("bootstrap.servers", KAFKA.getBrokersAsString());
    config.put("group.id", "test-" + UUID.randomUUID());
    config.put("auto.offset.reset", "earliest");
    config.put("metadata.max.age.ms", "500");
    final KafkaConsumer<String, String> consumer = new KafkaConsumer<>(config, new StringDeserializer(),
      new StringDeserializer());
    consumer.subscribe(List.of(topics));
    return consumer;
  }

  /**
   * The mails that reached the SMTP server for the address, once there are at least {@code count} (the program sends
   * mails from a queue); fails when they are not there within the time limit.
   */
  protected static List<MimeMessage> mailsTo(final String address, final int count, final Duration limit) {
    return await().atMost(limit).until(() -> {
      final List<MimeMessage> found = new ArrayList<>();
      for (final MimeMessage message : SMTP.getReceivedMessages()) {
        if (Arrays.stream(message.getAllRecipients()).anyMatch(recipient -> recipient.toString().equals(address))) {
          found.add(message);
        }
      }
      return found;
    }, found -> found.size() >= count);
  }
}
