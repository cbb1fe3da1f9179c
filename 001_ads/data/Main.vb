Imports System.IO
Imports OfficeOpenXml

Public Class Main
    Public Shared Sub Main()
        Tables.Create()
        Dim processor As New Processor()
        Dim tags As List(Of Tag) = processor.Load()
        processor.Fill(tags)
        Dim signer As New SignLogic()
        signer.Sign(tags, processor.Connection)
        Export(tags, "tags.xlsx")
    End Sub

    Public Shared Sub Export(ByVal tags As List(Of Tag), ByVal path As String)
        Dim package As New ExcelPackage()
        Dim sheet As ExcelWorksheet = package.Workbook.Worksheets.Add("Tags")
        sheet.Cells(1, 1).Value = "TagId"
        sheet.Cells(1, 2).Value = "Name"
        Dim line As Integer = 1
        For Each record As Tag In tags
            line = line + 1
            sheet.Cells(line, 1).Value = record.TagId
            sheet.Cells(line, 2).Value = record.Name
        Next
        package.SaveAs(New FileInfo(path))
    End Sub
End Class
