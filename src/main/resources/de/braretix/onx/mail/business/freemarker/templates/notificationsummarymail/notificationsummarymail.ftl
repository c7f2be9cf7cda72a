${header.platformName}

${headline}

<#list notificationMailModels as n>
${n.appName} - ${n.timestamp}
${n.title}
<#if n.containerName??>${n.containerName}
</#if><#if n.authorName??>${n.authorName}: </#if>${n.text}
<#if n.secondaryText??>${n.secondaryText}
</#if>${n.url}

</#list>
<#if (additionalNotificationCount > 0)>+ ${additionalNotificationCount}
</#if>
${buttonText}: ${notificationsUrl}

--
${footer.platformName}
