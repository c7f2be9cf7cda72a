<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<link rel="icon" type="${favIconImageType}" href="${favIconUrl}">
<title>${legalAgreementHeader}</title>
</head>
<body>
<h1>${legalAgreementHeader}</h1>
<div>${legalAgreementText}</div>
</body>
</html>
