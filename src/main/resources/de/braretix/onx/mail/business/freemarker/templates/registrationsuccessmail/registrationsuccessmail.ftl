${platformName}

Hello ${name},

your registration was successful. Please set your password by opening this link:
<@url path=resetPasswordPath/>

--
${footer.platformName}
