${header.platformName}

${subject}

Time: ${endDate}
<#if error??>Error: ${error}
</#if>
--
${footer.platformName}
