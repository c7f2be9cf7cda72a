${header.platformName}

Hello,

please activate your account by opening this link:
<@url path=activationLink/>

--
${footer.platformName}
