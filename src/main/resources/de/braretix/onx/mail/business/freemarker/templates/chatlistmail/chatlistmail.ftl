${header.platformName}

${subject}

<#list chatMailModels as chat>
- ${chat.title}: ${chat.unreadMessageCount} unread
  ${chat.chatUrl}
</#list>

Open ${chatAppName}: ${buttonUrl}

--
${footer.platformName}
