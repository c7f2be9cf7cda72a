/*
 * For controllers under de.braretix.connect.api, registers editors that turn request text into
 * ItemId, NotificationId and ThemeId values during data binding. The notification and theme
 * editors first require the matching type prefix, throw IllegalArgumentApiException otherwise, and
 * then read the number with GlobalId.parseId.
 */
package de.braretix.connect.api.common;

import de.braretix.connect.api.common.exception.IllegalArgumentApiException;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import java.beans.PropertyEditorSupport;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice(basePackages = "de.braretix.connect.api")
public class IdCustomEditors {

    @InitBinder
    public void initBinder(final WebDataBinder dataBinder) {

        dataBinder.registerCustomEditor(ItemId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // ItemId parsing is left entirely to ItemId.parse, with no prefix check here.
                setValue(ItemId.parse(text));
            }
        });
        dataBinder.registerCustomEditor(NotificationId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // The text must begin with the notification type name followed by its delimiter.
                // An ID string of any other type is rejected here, before GlobalId.parseId sees
                // it.
                if (!text.startsWith(IdType.NOTIFICATION_ID.getName() + IdType.NOTIFICATION_ID.getDelimiter())) {
                    throw new IllegalArgumentApiException("Expected a notification ID, but instead got " + text);
                }
                final Long id = GlobalId.parseId(text);
                // When parseId yields null, no setValue call is made and no exception is thrown.
                if (id != null) {
                    setValue(new NotificationId(id));
                }
            }
        });
        dataBinder.registerCustomEditor(ThemeId.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(final String text) {
                // Same prefix rule as for notifications, using the theme type's name and
                // delimiter.
                if (!text.startsWith(IdType.THEME_ID.getName() + IdType.THEME_ID.getDelimiter())) {
                    throw new IllegalArgumentApiException("Expected a theme ID, but instead got " + text);
                }
                final Long id = GlobalId.parseId(text);
                if (id != null) {
                    setValue(new ThemeId(id));
                }
            }
        });
    }
}
