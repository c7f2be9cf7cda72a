${header.platformName}

Hello,

please confirm your new email address ${newEmailAddress} by opening this link:
<@url path=activationUrl/>

--
${footer.platformName}
