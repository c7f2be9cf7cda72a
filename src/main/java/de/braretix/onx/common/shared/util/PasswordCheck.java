/*
 * Rates a password by three rules: at least 8 characters, at least one ASCII letter, and at least
 * one character that is not an ASCII letter. It builds an HTML message naming each failed rule,
 * and returns an empty string when all three pass.
 */
package de.braretix.onx.common.shared.util;

import de.braretix.onx.common.shared.i18n.BasicConstants;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PasswordCheck {

  /** Minimum length of passwords. */
  private static final int PASSWD_MIN_LEN = 8;

  /** regex for a matchin alpha char. */
  private static final String ALPHA_REGEX = ".*[a-zA-Z].*";

  /** regex for a matchin non-alpha char. */
  private static final String ADDITIONAL_CHAR_REGEX = ".*[^a-zA-Z].*";

  /** html-line break to separate messages. */
  private static final String HTML_LINE_BREAK = "<br />";

  // static methods

  public static boolean checkLength(@Nullable final String passwd) {
    // A null password fails, and so does a seven-character one; exactly 8 passes.
    return passwd != null && passwd.length() >= PASSWD_MIN_LEN;
  }

  public static boolean checkAlpha(@Nullable final String passwd) {
    if (passwd == null) {
      return false;
    }
    // matches needs the whole string to match, so the surrounding ".*" lets the letter sit
    // anywhere.
    return passwd.matches(ALPHA_REGEX);
  }

  public static boolean checkAdditionalChar(@Nullable final String passwd) {
    if (passwd == null) {
      return false;
    }
    // Any character outside a-z and A-Z counts, including digits, spaces and letters such as ü.
    return passwd.matches(ADDITIONAL_CHAR_REGEX);
  }

  public static boolean isSecure(@Nullable final String passwd) {
    return checkLength(passwd) && checkAlpha(passwd) && checkAdditionalChar(passwd);
  }

  /** returns empty string, if password is secure or html-formatted message. */
  @Nonnull
  public static String checkGetMessage(@Nullable final String passwd, final BasicConstants basic) {
    if (isSecure(passwd)) {
      return "";
    }

    // Each failed rule is appended after a line break. Example: "abcdefgh" passes length and
    // letter but has no other character, giving passwdInsecure, a break, passwdOnlyLetters and a
    // closing break.
    String res = basic.passwdInsecure();
    if (!checkLength(passwd)) {
      res += HTML_LINE_BREAK + basic.passwdTooShort();
    }
    if (!checkAlpha(passwd)) {
      res += HTML_LINE_BREAK + basic.passwdNoLetter();
    }
    if (!checkAdditionalChar(passwd)) {
      res += HTML_LINE_BREAK + basic.passwdOnlyLetters();
    }
    // A null password fails all three rules, so all three messages appear.
    return res + HTML_LINE_BREAK;
  }

}
