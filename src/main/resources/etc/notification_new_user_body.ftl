<#-- Greeting mail to a person created by the import (NewUserGreetingImportPostProcessor): user is the UserData
     of the new person, url the address of the platform. The password is empty for LDAP persons. -->
<p>Hello ${user.fullName!""},</p>
<p>an account has been created for you at <a href="${url}">${url}</a>.</p>
<p>Your login is your e-mail address: ${user.email!""}</p>
<#if user.password?has_content>
<p>Your initial password: ${user.password}</p>
</#if>
<#if user.activationUrl?has_content>
<p>Please activate your account: <a href="${user.activationUrl}">${user.activationUrl}</a></p>
</#if>

