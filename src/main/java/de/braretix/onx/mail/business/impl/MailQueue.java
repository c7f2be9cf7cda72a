/*
 * Queues each outgoing mail onto a single background thread and hands it to the delegate manager
 * qualified as "applicationMailManager". Callers return as soon as the mail is queued, and mails
 * are sent one at a time in the order they were submitted. A failed send is logged and never
 * reaches the caller. When the bean is destroyed, the executor stops accepting new work, but mails
 * already queued still run.
 */
package de.braretix.onx.mail.business.impl;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.braretix.onx.mail.business.EMailTemplate;
import de.braretix.onx.mail.business.MailManager;
import de.braretix.onx.mail.business.MailType;
import de.braretix.onx.mail.business.SendMailException;
import de.braretix.onx.person.model.DBPerson;

import jakarta.annotation.PreDestroy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service( "mailManager" )
public class MailQueue
        implements MailManager {

    private static final Logger LOG = LoggerFactory.getLogger( MailQueue.class );

    private final MailManager _mailManager;

    /**
     * A single worker thread makes sends strictly serial and first-in, first-out. Its thread names
     * follow the pattern "MailQueue-0".
     */
    private final ExecutorService _executorService = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setNameFormat( "MailQueue-%d" ).build() );


    @Autowired
    public MailQueue( @Nonnull @Qualifier( "applicationMailManager" ) final MailManager mailManager ) {
        _mailManager = mailManager;
    }


    @PreDestroy
    public void shutdown() {
        // Does not wait for queued mails to finish. After this call, execute rejects any new
        // sendMail by throwing RejectedExecutionException.
        _executorService.shutdown();
        LOG.info( "MailSender is told to stop" );
    }


    /**
     * The declared SendMailException is never thrown from here, because the delegate's failure
     * happens later on the worker thread.
     */
    @Override
    public void sendMail( final EMailTemplate email )
            throws SendMailException {
        _executorService.execute( new MailQueueRunnable() {

            @Override
            protected void send()
                    throws SendMailException {
                _mailManager.sendMail( email );
            }
        } );
    }


    @Override
    public void sendMail( final DBPerson recipient, final String subject, final String text, final MailType type ) {
        _executorService.execute( new MailQueueRunnable() {

            @Override
            protected void send()
                    throws SendMailException {
                _mailManager.sendMail( recipient, subject, text, type );
            }
        } );
    }


    /**
     * Wraps each delegate call so that checked send failures and runtime exceptions are logged
     * instead of escaping run. The queue then moves on to the next mail.
     */
    private abstract class MailQueueRunnable
            implements Runnable {

        @Override
        public final void run() {
            try {
                send();
            }
            catch ( SendMailException | RuntimeException e ) {
                LOG.error( "Exception while sending email: ", e );
            }
        }


        protected abstract void send()
                throws SendMailException;
    }

}
