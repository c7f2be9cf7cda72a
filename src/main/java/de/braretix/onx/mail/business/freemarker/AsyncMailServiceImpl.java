package de.braretix.onx.mail.business.freemarker;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.mail.EmailRenderService;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.mail.business.MailSender;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.model.DefaultMailModel;
import de.braretix.onx.secret.business.SecretService;

import jakarta.annotation.PreDestroy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.util.Pair;
import org.springframework.stereotype.Service;

/**
 * Asynchronous email service implementation.
 * <p>
 * Holds a single thread for delivering emails one after another.
 */
@Service("mailService")
public class AsyncMailServiceImpl implements MailService {

  /**
   * Executor service for sending emails.
   */
  private final ExecutorService _executorService;

  /**
   * MailService instance we delegate to.
   */
  private final MailService _mailService;

  /**
   * Constructs this instance.
   *
   * @param emailRenderService the EmailRenderService instance.
   * @param mailSender         the MailSender instance.
   */
  @ParametersAreNonnullByDefault
  @Autowired
  public AsyncMailServiceImpl(
      final EmailRenderService emailRenderService,
      @Qualifier("mailSender") final MailSender mailSender,
      final SecretService secretService,
      final ServerUrlUtil serverUrlUtil) {
    super();
    // A single worker thread sends mails strictly in submission order, so one slow send delays all
    // later ones. The executor's queue is unbounded. Threads are named "MailQueue-0" and so on.
    _executorService = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
        .setNameFormat("MailQueue-%d")
        .build());

    // The delegate is constructed here rather than injected, so queued and immediate sends share
    // one renderer and one sender.
    _mailService = new MailServiceImpl(emailRenderService, mailSender, secretService, serverUrlUtil);
  }

  @Override
  public void sendEmail(final DefaultMailModel mailDataModel) {
    // Returns at once. The boolean result is discarded and failures are never reported to the
    // caller.
    _executorService.execute(() -> {
      _mailService.sendEmail(mailDataModel);
    });
  }

  @Override
  public boolean sendEmailImmediately(DefaultMailModel mailDataModel) {
    // Runs on the caller's thread and bypasses the queue, so it can overtake mails that are still
    // queued.
    return _mailService.sendEmailImmediately(mailDataModel);
  }

  @Override
  public Pair<String, MailServiceImpl.MailNotificationType> decodeOneClickUnsubscribeToken(final String token) {
    return _mailService.decodeOneClickUnsubscribeToken(token);
  }

  /**
   * Lifecycle method hook.
   * <p>
   * Will be called when spring is shutting down which shuts down the mail deliver queue too.
   */
  @PreDestroy
  void shutdownExecutorService() {
    // Waits up to one minute in total for queued mails. Tasks still pending after that are
    // cancelled and those mails are not sent.
    MoreExecutors.shutdownAndAwaitTermination(_executorService, 1, TimeUnit.MINUTES);
  }
}
