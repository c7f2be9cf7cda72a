<html><body style="color:${theme.textColor}">
<h1>${header.platformName?html}</h1>
<p>Hello,</p>
<p>please confirm your new email address ${newEmailAddress?html}:</p>
<p><a href="<@url path=activationUrl/>" style="background-color:${theme.buttonColor};color:${theme.buttonTextColor};padding:8px 16px;text-decoration:none">Confirm email address</a></p>
<hr/><p>${footer.platformName?html}</p>
</body></html>
