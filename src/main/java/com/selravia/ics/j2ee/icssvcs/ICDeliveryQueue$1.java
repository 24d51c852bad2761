package com.selravia.ics.j2ee.icssvcs;
