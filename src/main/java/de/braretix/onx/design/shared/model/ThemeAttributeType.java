/*
 * Lists the theme attributes, each with the variable name it is stored under, the kind of value it
 * holds and the scope it applies to. Callers dispatch on a constant by passing a visitor to
 * accept, which calls the one visitor method that belongs to that constant. Code such as a table
 * of default values is therefore written once per attribute instead of as a switch. The metadata
 * lives in final fields set by the constructor, so the enum holds no mutable state.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Typesafe way to deal with theme elements
 *
 */
@ParametersAreNonnullByDefault
public enum ThemeAttributeType {

    /**
     * Each constant fixes its variable name, value kind and scope, and must override the abstract
     * accept to call its own visitor method. Adding a constant therefore also needs a matching
     * visitor method.
     */
    HORIZONTAL_NAVIGATION_BACKGROUND_COLOR("navigationBackgroundColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
        // Constants with a body are anonymous subclasses, so getClass() on them does not return
        // ThemeAttributeType.class; use getDeclaringClass() when comparing types.
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationBackgroundColor();
        }
    },
    /**
     * Nothing checks that a constant calls the visitor method matching its own name, so a copied
     * body that keeps the previous call quietly yields another attribute's value.
     */
    HORIZONTAL_NAVIGATION_LINK_COLOR("navigationLinkColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationLinkColor();
        }
    },
    HORIZONTAL_NAVIGATION_LINE_COLOR("navigationLineColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationLineColor();
        }
    },
    HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR("navigationSearchBarColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitHorizontalNavigationSearchBarColor();
        }
    },
    /**
     * The variable name lacks the horizontal-navigation part of the constant name, so neither name
     * can be derived from the other.
     */
    HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR("notificationCountColor", ThemeVariableType.COLOR, Scope.DEFAULT_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNotificationCountColor();
        }
    },
    /**
     * The only IMAGE attribute with ENTITY_THEME scope; the other two images are GLOBAL.
     */
    BRAND_LOGO("brandLogo", ThemeVariableType.IMAGE, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitBrandLogo();
        }
    },
    /**
     * From here through NG_LOGIN_PAGE_LOGO every constant has GLOBAL scope.
     */
    EMAIL_HEADER_LOGO("emailHeaderLogo", ThemeVariableType.IMAGE, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailHeaderLogo();
        }
    },
    EMAIL_BUTTON_COLOR("emailButtonColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailButtonColor();
        }
    },
    EMAIL_BUTTON_TEXT_COLOR("emailButtonTextColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailButtonTextColor();
        }
    },
    EMAIL_TEXT_COLOR("emailTextColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailTextColor();
        }
    },
    EMAIL_LINK_COLOR("emailLinkColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitEmailLinkColor();
        }
    },
    /**
     * The last GLOBAL attribute before the app colors, and one of the three IMAGE attributes along
     * with BRAND_LOGO and EMAIL_HEADER_LOGO.
     */
    NG_LOGIN_PAGE_LOGO("ngLoginPageLogo", ThemeVariableType.IMAGE, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitNgLoginPageLogo();
        }
    },
    /**
     * App background colors share one pattern: constant APP_X_BACKGROUND_COLOR, variable
     * appXBackgroundColor, visitor method visitAppXBackgroundColor.
     */
    APP_CHAT_BACKGROUND_COLOR("appChatBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppChatBackgroundColor();
        }
    },
    APP_CONNECT_BACKGROUND_COLOR("appConnectBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppConnectBackgroundColor();
        }
    },
    APP_DRIVE_BACKGROUND_COLOR("appDriveBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppDriveBackgroundColor();
        }
    },
    APP_PEOPLE_BACKGROUND_COLOR("appPeopleBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppPeopleBackgroundColor();
        }
    },
    APP_NEWS_BACKGROUND_COLOR("appNewsBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppNewsBackgroundColor();
        }
    },
    APP_WIKI_BACKGROUND_COLOR("appWikiBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppWikiBackgroundColor();
        }
    },
    APP_ADMIN_BACKGROUND_COLOR("appAdminBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppAdminBackgroundColor();
        }
    },
    APP_AI_BACKGROUND_COLOR("appAiBackgroundColor", ThemeVariableType.COLOR, Scope.ENTITY_THEME) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitAppAiBackgroundColor();
        }
    },
    /**
     * Scope returns to GLOBAL after the run of ENTITY_THEME app colors, so a constant's scope
     * can't be inferred from its position in the list.
     */
    LOADING_PAGE_BACKGROUND_COLOR("loadingPageBackgroundColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitLoadingPageBackgroundColor();
        }
    },
    LOADING_PAGE_ICON_COLOR("loadingPageIconColor", ThemeVariableType.COLOR, Scope.GLOBAL) {
        @Override
        public <T> T accept(ThemeAttributeVisitor<T> visitor) {
            return visitor.visitLoadingPageIconColor();
        }
    };

    /**
     * The horizontal navigation colors use DEFAULT_THEME, the brand logo and app background colors
     * use ENTITY_THEME, and the email, login and loading page attributes use GLOBAL.
     */
    public enum Scope {
        /**
         * By the declarations above, eight constants are GLOBAL, five are DEFAULT_THEME and nine
         * are ENTITY_THEME.
         */
        GLOBAL,
        DEFAULT_THEME,
        ENTITY_THEME;
    }

    /**
     * Each constant has a distinct variable name.
     */
    private final String _variableName;
    /**
     * Three constants are IMAGE and the other nineteen are COLOR.
     */
    private final ThemeVariableType _elementType;
    private final Scope _scope;

    /**
     * Every constant passes all three values, and none of them passes null.
     */
    private ThemeAttributeType(String variableName, ThemeVariableType elementType, Scope scope) {
        _variableName = variableName;
        _elementType = elementType;
        _scope = scope;
    }

    /**
     * The variable name differs from name(): for example, HORIZONTAL_NAVIGATION_LINK_COLOR gives
     * navigationLinkColor. valueOf therefore can't find a constant by its variable name, and code
     * that looks one up this way must search values().
     */
    @Nonnull
    public String getVariableName() {
        return _variableName;
    }

    @Nonnull
    public ThemeVariableType getElementType() {
        return _elementType;
    }

    /**
     * Tells callers at which level the attribute is set; Scope lists which constants use which
     * level.
     */
    @Nonnull
    public Scope getScope() {
        return _scope;
    }

    /**
     * Must return non-null. Each constant dispatches to exactly one visitor method, so a visitor
     * covers every type only if it implements all of them.
     */
    @Nonnull
    public abstract <T> T accept(ThemeAttributeVisitor<T> visitor);
}
