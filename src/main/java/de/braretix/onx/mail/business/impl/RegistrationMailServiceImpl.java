/*
 * Sends the welcome mail after a successful registration. The public method wraps the person and
 * the reset-password path in an inner model and hands it to the mail service for immediate
 * delivery, returning that service's boolean result. The inner model gathers all its values
 * eagerly in its constructor. To do so it reads the outer service's settings, i18n service and
 * mail model service, so it can only be built inside an instance whose fields are already
 * assigned.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.RegistrationSuccessMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class RegistrationMailServiceImpl
  implements RegistrationMailService
{

  /**
   * Non-static inner class, so its constructor can reach the outer service's injected
   * collaborators; every getter returns a value fixed at construction.
   */
  @ParametersAreNonnullByDefault
  private final class RegistrationSuccessMailModelImpl
    implements RegistrationSuccessMailModel
  {

    private final String _subject;

    private final MailReceiver _receiver;

    private final String _resetPasswordPath;

    private final String _fullName;

    private final HeaderMailModel _header;

    private final FooterMailModel _footer;

    private final ThemeMailModel _theme;

    private RegistrationSuccessMailModelImpl( final DBPerson receiver, final String resetPasswordPath )
    {
      // The receiver is resolved first because its locale decides the language of the subject in
      // the next statement.
      _receiver = MailReceivers.forPerson( receiver, _settings );
      // Takes the welcome text from the profile constants in the language code of the receiver's
      // locale, so the subject follows the receiver rather than the server.
      _subject = _i18nService.createProxy( ProfileConstants.class,
                                           _receiver.getLocale().getLanguage() ).welcome();
      _resetPasswordPath = resetPasswordPath;
      _fullName = receiver.getFullName();
      _header = _mailModelService.getHeaderMailModel();
      // Unlike header and theme, the footer is built for the specific person id.
      _footer = _mailModelService.getFooterMailModel( receiver.getId() );
      _theme = _mailModelService.getThemeMailModel();
    }

    @Override
    public String getSubject()
    {
      return _subject;
    }

    @Override
    public MailReceiver getReceiver()
    {
      return _receiver;
    }

    @Override
    public HeaderMailModel getHeader()
    {
      return _header;
    }

    @Override
    public FooterMailModel getFooter()
    {
      return _footer;
    }

    @Override
    public ThemeMailModel getTheme()
    {
      return _theme;
    }

    @Override
    public String getResetPasswordPath()
    {
      return _resetPasswordPath;
    }

    @Override
    public String getPlatformName()
    {
      // Derived from the header rather than stored separately, so it always matches the header
      // sent with the same mail.
      return getHeader().getPlatformName();
    }

    @Override
    public String getName()
    {
      return _fullName;
    }

  }

  private final MailService _mailService;

  private final MailModelService _mailModelService;

  private final I18nService _i18nService;

  private final Settings _settings;

  @Autowired
  public RegistrationMailServiceImpl( final MailService mailService,
                                      final MailModelService mailModelService,
                                      final I18nService i18nService,
                                      final Settings settings )
  {
    _mailService = mailService;
    _mailModelService = mailModelService;
    _i18nService = i18nService;
    _settings = settings;
  }

  @Override
  public boolean sendSuccessfulRegistrationEmail( final DBPerson receiver,
                                                  final String pathToResetPassword )
  {
    // A fresh model is built on each call, so settings and translated texts are read at send time.
    return _mailService.sendEmailImmediately( new RegistrationSuccessMailModelImpl( receiver,
                                                                                    pathToResetPassword ) );
  }

}
