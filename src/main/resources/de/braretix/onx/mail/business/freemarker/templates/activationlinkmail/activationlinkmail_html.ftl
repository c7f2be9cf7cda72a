<html><body style="color:${theme.textColor}">
<h1>${header.platformName?html}</h1>
<p>Hello,</p>
<p>please activate your account:</p>
<p><a href="<@url path=activationLink/>" style="background-color:${theme.buttonColor};color:${theme.buttonTextColor};padding:8px 16px;text-decoration:none">Activate account</a></p>
<p style="color:${theme.linkColor}"><@url path=activationLink/></p>
<hr/><p>${footer.platformName?html}</p>
</body></html>
