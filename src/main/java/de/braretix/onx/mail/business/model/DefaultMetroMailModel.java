package de.braretix.onx.mail.business.model;

/**
 * A mail with header, footer and theme colours.
 */
public interface DefaultMetroMailModel extends DefaultMailModel, HeaderMailModel.HasHeaderMailModel,
    FooterMailModel.HasFooterMailModel, ThemeMailModel.HasThemeMailModel {
}
