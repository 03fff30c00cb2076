// Part of the stand-in for a vCenter server built on the govmomi simulator (not a real vCenter).
// Rewrites SOAP replies so that vijava 5.1 can read them: its deserializer fails on elements,
// xsi:types and enum values it has no class, field or constant for, and it reads a managed
// object reference's "type" as the first attribute named "type" (xsi:type would match too).
// What vijava knows comes from bin/vijava-types.txt, made by build.sh with VijavaTypes.java.
package main

import (
	"bytes"
	_ "embed"
	"encoding/xml"
	"io"
	"log"
	"net/http"
	"net/http/httptest"
	"reflect"
	"strconv"
	"strings"

	"github.com/vmware/govmomi/vim25/types"
)

//go:embed bin/vijava-types.txt
var vijavaTypes string

var (
	vjClasses = map[string]map[string]string{} // class -> xml element -> field type ("T" or "T[]")
	vjEnums   = map[string]map[string]bool{}   // enum -> constants
	vjMethods = map[string]string{}            // VimStub method -> return type
	goType    = types.TypeFunc()
)

func loadVijavaTypes() {
	var cur map[string]string
	for _, line := range strings.Split(vijavaTypes, "\n") {
		f := strings.Fields(line)
		if len(f) < 2 {
			continue
		}
		switch f[0] {
		case "C":
			cur = map[string]string{}
			vjClasses[f[1]] = cur
		case "F":
			cur[f[1]] = f[2]
		case "E":
			vjEnums[f[1]] = map[string]bool{}
			for _, v := range f[2:] {
				vjEnums[f[1]][v] = true
			}
		case "M":
			vjMethods[f[1]] = f[2]
		}
	}
}

// known returns the type itself or its nearest base type that vijava knows, or "".
func known(name string) string {
	for name != "" {
		if vjClasses[name] != nil || vjEnums[name] != nil {
			return name
		}
		t, ok := goType(name)
		if !ok || t.Kind() != reflect.Struct || t.NumField() == 0 || !t.Field(0).Anonymous {
			return ""
		}
		name = t.Field(0).Type.Name()
	}
	return ""
}

type node struct {
	name xml.Name // raw: Space holds the prefix
	attr []xml.Attr
	kids []*node
	text []byte
}

const xsiURI = "http://www.w3.org/2001/XMLSchema-instance"

func parse(b []byte) (*node, error) {
	xsiPrefix := map[string]bool{}
	d := xml.NewDecoder(bytes.NewReader(b))
	root := &node{}
	stack := []*node{root}
	for {
		tok, err := d.RawToken()
		if err == io.EOF {
			return root, nil
		} else if err != nil {
			return nil, err
		}
		top := stack[len(stack)-1]
		switch t := tok.(type) {
		case xml.StartElement:
			n := &node{name: t.Name}
			for _, a := range t.Copy().Attr {
				if a.Value == xsiURI && a.Name.Space == "xmlns" && a.Name.Local != "xsi" {
					xsiPrefix[a.Name.Local] = true // Go's encoder declares its own prefix for xsi
					continue
				}
				if xsiPrefix[a.Name.Space] {
					a.Name.Space = "xsi"
				}
				n.attr = append(n.attr, a)
			}
			top.kids = append(top.kids, n)
			stack = append(stack, n)
		case xml.EndElement:
			stack = stack[:len(stack)-1]
		case xml.CharData:
			top.text = append(top.text, t...)
		}
	}
}

func qname(n xml.Name) string {
	if n.Space != "" {
		return n.Space + ":" + n.Local
	}
	return n.Local
}

func (n *node) write(w *bytes.Buffer) {
	w.WriteString("<" + qname(n.name))
	for _, a := range n.attr {
		w.WriteString(" " + qname(a.Name) + `="`)
		xml.EscapeText(w, []byte(a.Value))
		w.WriteString(`"`)
	}
	if len(n.kids) == 0 && len(n.text) == 0 {
		w.WriteString("/>")
		return
	}
	w.WriteString(">")
	xml.EscapeText(w, n.text)
	for _, k := range n.kids {
		k.write(w)
	}
	w.WriteString("</" + qname(n.name) + ">")
}

func (n *node) xsiType() (string, int) {
	for i, a := range n.attr {
		if a.Name.Space == "xsi" && a.Name.Local == "type" {
			return a.Value, i
		}
	}
	return "", -1
}

func (n *node) child(local string) *node {
	for _, k := range n.kids {
		if k.name.Local == local {
			return k
		}
	}
	return nil
}

// keep filters n, declared as type typ in vijava, and says whether vijava can read it.
func (n *node) keep(typ string) bool {
	if xt, i := n.xsiType(); i >= 0 {
		if strings.HasPrefix(xt, "xsd:") {
			return true
		}
		k := known(xt)
		if k == "" {
			return false
		}
		n.attr[i].Value = k
		typ = k
	}
	typ = strings.TrimSuffix(typ, "[]")
	switch {
	case typ == "ManagedObjectReference":
		for i, a := range n.attr {
			if a.Name.Space == "" && a.Name.Local == "type" && i > 0 {
				n.attr[0], n.attr[i] = n.attr[i], n.attr[0]
			}
		}
	case vjEnums[typ] != nil:
		return vjEnums[typ][strings.TrimSpace(string(n.text))]
	case vjClasses[typ] != nil:
		fields := vjClasses[typ]
		kids := n.kids[:0]
		for _, k := range n.kids {
			if ft, ok := fields[k.name.Local]; ok && k.keep(ft) {
				kids = append(kids, k)
			}
		}
		n.kids = kids
	case typ == "Object":
		n.attr = append(n.attr, xml.Attr{Name: xml.Name{Space: "xsi", Local: "type"}, Value: "xsd:string"})
	}
	return true
}

// filterSOAP rewrites one SOAP reply envelope.
func filterSOAP(b []byte) ([]byte, error) {
	doc, err := parse(b)
	if err != nil || len(doc.kids) == 0 || doc.kids[0].child("Body") == nil {
		return b, err
	}
	for _, r := range doc.kids[0].child("Body").kids {
		if r.name.Local == "Fault" {
			if d := r.child("detail"); d != nil && len(d.kids) > 0 && !d.kids[0].keep("MethodFault") {
				d.kids = nil
			}
			continue
		}
		m := strings.TrimSuffix(r.name.Local, "Response")
		rt, ok := vjMethods[strings.ToLower(m[:1])+m[1:]]
		if !ok {
			continue
		}
		kids := r.kids[:0]
		for _, k := range r.kids {
			if k.keep(rt) {
				kids = append(kids, k)
			}
		}
		r.kids = kids
	}
	var out bytes.Buffer
	out.WriteString(xml.Header)
	doc.kids[0].write(&out)
	return out.Bytes(), nil
}

// filterHandler wraps the simulator's handler and filters its SOAP replies.
func filterHandler(next http.Handler) http.Handler {
	return http.HandlerFunc(func(w http.ResponseWriter, r *http.Request) {
		if r.Method != http.MethodPost || !strings.HasPrefix(r.URL.Path, "/sdk") {
			next.ServeHTTP(w, r)
			return
		}
		req, _ := io.ReadAll(r.Body)
		req = hostRequest(req)
		r.Body = io.NopCloser(bytes.NewReader(req))
		restore := reconfigVM(req)
		rec := httptest.NewRecorder()
		next.ServeHTTP(rec, r)
		restore()
		body, err := filterSOAP(rec.Body.Bytes())
		if err != nil {
			log.Printf("reply not filtered: %s", err)
		}
		for k, v := range rec.Header() {
			w.Header()[k] = v
		}
		w.Header().Set("Content-Length", strconv.Itoa(len(body)))
		w.WriteHeader(rec.Code)
		w.Write(body)
	})
}
