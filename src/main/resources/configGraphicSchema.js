{
  "type": "object",
  "title": "SCIM Config",
  "properties": {
    "defaultGroup": {"type": "string", "title": "Default group"},
    "defaultLanguage": {"type": "string", "title": "Default language"},
    "defaultActive": {"type": "boolean", "title": "Active by default"},
    "defaultOnlySSOLogin": {"type": "boolean", "title": "Only SSO login by default"},
    "deactivationTargetUserName": {"type": "string", "title": "Deactivation target user name"},
    "userExtension": {
      "type": "object",
      "title": "User extension",
      "properties": {
        "urn": {"type": "string", "title": "Extension URN"},
        "mapping": {
          "type": "object",
          "title": "Mapping of extension fields",
          "properties": {
            "userName": {"type": "string", "title": "Field for the user name"},
            "number": {"type": "string", "title": "Field for the user number"}
          }
        }
      }
    }
  }
}
