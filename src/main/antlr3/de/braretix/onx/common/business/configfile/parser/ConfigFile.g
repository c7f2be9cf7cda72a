// Grammar of the authorization and configuration files (*.cfg).
//
//   # comment, also // comment
//   include "other.cfg"
//   person roles USER, ADMINISTRATOR, hidden TECHNICAL
//   ADMINISTRATOR is USER, TECHNICAL
//   **/PERSON_EDIT = PROFILE_OWNER or ADMINISTRATOR
//   PROFILE[ADMINISTRATOR]/PERSON_DELETE = ADMINISTRATOR
//   **/PROFILE_MODIFY_ROLES = ADMINISTRATOR(_)
//   options for **/PROFILE_MODIFY_ROLES {
//     USER = ADMINISTRATOR / default
//     TECHNICAL = FALSE / hidden
//   }
//   configuration for GLOBAL_SETTINGS {
//     "DEFAULT_PERSON_ROLES": ["USER"]
//   }
//
// A path is a list of words separated by '/'; a word may carry a condition in brackets,
// "*" stands for one word and "**" for any number of words. Boolean expressions use
// TRUE, FALSE, and, or, not, parentheses and variables, optionally with a parameter:
// NAME("param") or NAME(_), where "_" is replaced by the parameter of the action.
// An option without "= expression" has its own name as expression.
grammar ConfigFile;

options {
  language = Java;
}

@header {
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;

import java.util.ArrayList;
import java.util.List;
}

@lexer::header {
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
}

@members {
  private static ConfFilePosition pos(final Token t) {
    return new ConfFilePosition(t);
  }

  private static String unquote(final String s) {
    final StringBuilder b = new StringBuilder();
    for (int i = 1; i < s.length() - 1; i++) {
      char ch = s.charAt(i);
      if (ch == '\\' && i + 1 < s.length() - 1) {
        ch = s.charAt(++i);
        ch = ch == 'n' ? '\n' : ch == 't' ? '\t' : ch;
      }
      b.append(ch);
    }
    return b.toString();
  }

  @Override
  public void reportError(final RecognitionException e) {
    throw new LoadConfigFileException(e.token != null ? pos(e.token) : null, getErrorMessage(e, getTokenNames()), e);
  }
}

@lexer::members {
  @Override
  public void reportError(final RecognitionException e) {
    throw new LoadConfigFileException(new ConfFilePosition(input.getSourceName(), e.line, e.charPositionInLine),
        getErrorMessage(e, getTokenNames()), e);
  }
}

@rulecatch {
  catch (RecognitionException re) {
    reportError(re);
  }
}

config[ConfFileNode c]
  : statement[c]* EOF
  ;

statement[ConfFileNode c]
  : include[c]
  | personRoles[c]
  | optionsFor { $optionsFor.result.addTo(c); }
  | configurationFor { $configurationFor.result.addTo(c); }
  | (ID 'is') => authHierarchy { $authHierarchy.result.addTo(c); }
  | action { $action.result.addTo(c); }
  ;

include[ConfFileNode c]
  : t='include' s=STRING { ConfFileUtil.include(unquote($s.text), c, pos($t)); }
  ;

personRoles[ConfFileNode c]
  : 'person' 'roles' ':'? personRole[c] (',' personRole[c])*
  ;

personRole[ConfFileNode c]
  : h='hidden'? r=ID { c.addPersonRole(new ConfPersonRole(pos($r), $r.text, $h != null)); }
  ;

authHierarchy returns [ConfAuthHierarchy result]
  : a=ID 'is' { $result = new ConfAuthHierarchy(pos($a), $a.text); }
    b=ID { $result.getIs().add($b.text); }
    (',' n=ID { $result.getIs().add($n.text); })*
  ;

action returns [ConfAction result]
  : p=path '=' e=boolExpr { $result = new ConfAction($p.pos, $p.result, $e.result); }
  ;

optionsFor returns [ConfOptionsFor result]
@init { List<ConfOption> options = new ArrayList<ConfOption>(); }
  : t='options' 'for' p=path '{' (o=option { options.add($o.result); } ','?)* '}'
    { $result = new ConfOptionsFor(pos($t), $p.result, options); }
  ;

option returns [ConfOption result]
@init { BoolExpr expr = null; ConfOptionModifier modifier = ConfOptionModifier.NONE; }
  : n=ID ('=' e=boolExpr { expr = $e.result; })? ('/' m=modifier { modifier = $m.result; })?
    { $result = new ConfOption(pos($n), modifier, $n.text, expr != null ? expr : BoolExpr.var(pos($n), $n.text)); }
  ;

modifier returns [ConfOptionModifier result]
  : 'default' { $result = ConfOptionModifier.DEFAULT; }
  | 'forced' { $result = ConfOptionModifier.FORCED; }
  | 'hidden' { $result = ConfOptionModifier.HIDDEN; }
  ;

configurationFor returns [ConfigurationFor result]
  : t='configuration' 'for' p=path { $result = new ConfigurationFor(pos($t), $p.result); }
    '{' (k=key ':' v=json { $result.addOption($k.result, $v.result, $k.pos); }
         (',' k2=key ':' v2=json { $result.addOption($k2.result, $v2.result, $k2.pos); })* ','?)? '}'
  ;

key returns [String result, ConfFilePosition pos]
  : s=STRING { $result = unquote($s.text); $pos = pos($s); }
  | i=ID { $result = $i.text; $pos = pos($i); }
  ;

path returns [List<ConfPathElement> result, ConfFilePosition pos]
@init { $result = new ArrayList<ConfPathElement>(); }
  : e=pathElement { $result.add($e.result); $pos = $e.result.getPos(); }
    ('/' e2=pathElement { $result.add($e2.result); })*
  ;

pathElement returns [ConfPathElement result]
@init { BoolExpr cond = null; }
  : (w=ID | w='*' | w='**') ('[' c=boolExpr ']' { cond = $c.result; })?
    { $result = new ConfPathElement(pos($w), $w.text, cond); }
  ;

boolExpr returns [BoolExpr result]
@init { List<BoolExpr> list = new ArrayList<BoolExpr>(); }
  : a=andExpr { list.add($a.result); } ('or' b=andExpr { list.add($b.result); })*
    { $result = BoolExpr.or($a.result.getPos(), list); }
  ;

andExpr returns [BoolExpr result]
@init { List<BoolExpr> list = new ArrayList<BoolExpr>(); }
  : a=notExpr { list.add($a.result); } ('and' b=notExpr { list.add($b.result); })*
    { $result = BoolExpr.and($a.result.getPos(), list); }
  ;

notExpr returns [BoolExpr result]
  : t='not' e=notExpr { $result = BoolExpr.not(pos($t), $e.result); }
  | a=atom { $result = $a.result; }
  ;

atom returns [BoolExpr result]
  : '(' e=boolExpr ')' { $result = $e.result; }
  | t=('TRUE' | 'true') { $result = BoolExpr.trueConst(pos($t)); }
  | t=('FALSE' | 'false') { $result = BoolExpr.falseConst(pos($t)); }
  | n=ID { $result = BoolExpr.var(pos($n), $n.text); }
    ('(' (s=STRING { $result = BoolExpr.var(pos($n), $n.text, unquote($s.text)); }
         | p=ID { $result = BoolExpr.var(pos($n), $n.text, $p.text); }) ')')?
  ;

json returns [ConfJsonNode result]
@init { ListNode l = null; MapNode m = null; }
  : t='null' { $result = new NullNode(pos($t)); }
  | t=('true' | 'TRUE') { $result = new BooleanNode(pos($t), true); }
  | t=('false' | 'FALSE') { $result = new BooleanNode(pos($t), false); }
  | n=NUMBER { $result = new NumberNode(pos($n), $n.text); }
  | s=STRING { $result = new StringNode(pos($s), unquote($s.text)); }
  | t='[' { l = new ListNode(pos($t)); $result = l; }
    (a=json { l.add($a.result); } (',' b=json { l.add($b.result); })* ','?)? ']'
  | t='{' { m = new MapNode(pos($t)); $result = m; }
    (k=key ':' v=json { m.put(new StringNode($k.pos, $k.result), $v.result); }
     (',' k2=key ':' v2=json { m.put(new StringNode($k2.pos, $k2.result), $v2.result); })* ','?)? '}'
  ;

ID
  : ('a'..'z' | 'A'..'Z' | '_') ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')*
  ;

NUMBER
  : '-'? ('0'..'9')+ ('.' ('0'..'9')+)?
  ;

STRING
  : '"' ('\\' . | ~('"' | '\\'))* '"'
  ;

COMMENT
  : ('#' | '//') ~('\n' | '\r')* { $channel = HIDDEN; }
  ;

WS
  : (' ' | '\t' | '\r' | '\n' | '\f')+ { $channel = HIDDEN; }
  ;
