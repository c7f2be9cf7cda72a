${header.platformName}

${subject}

Start: ${startDate}
End: ${endDate}
Duration (ms): ${duration?c}
Processed: ${processed}
Inserted: ${inserted}
Updated: ${updated}
Skipped: ${skipped}
Failed: ${failed}
Successful imports: ${successfulImports}
Failed imports: ${failedImports}
<#list errors?keys as message>

${message}:
<#list errors[message] as value>
- ${value}
</#list>
</#list>

--
${footer.platformName}
